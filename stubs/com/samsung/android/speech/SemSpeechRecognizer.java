// Stand-in for Samsung's on-device voice-command recognizer. A device without that engine
// recognises nothing: it reports no result (-1) and knows no command words.
package com.samsung.android.speech;

public class SemSpeechRecognizer {

    public interface ResultListener {
        void onResults(String[] results);
    }

    public void setListener(ResultListener listener) {
    }

    public void startRecognition(int language) {
    }

    public void stopRecognition() {
    }

    public int getRecognitionResult() {
        return -1;
    }

    public String[] getCommandStringArray(int commandType) {
        return null;
    }
}
