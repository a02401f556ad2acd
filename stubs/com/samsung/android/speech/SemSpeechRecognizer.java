// Stand-in for Samsung's on-device voice-command recognizer. A device without that engine
// recognises nothing: it reports no result (-1) and knows no command words.
package com.samsung.android.speech;

public class SemSpeechRecognizer {
    private ResultListener listener;
    private boolean recognizing;

    public interface ResultListener {
        void onResults(String[] results);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void startRecognition(int language) {
        recognizing = true;
    }

    public void stopRecognition() {
        recognizing = false;
    }

    public int getRecognitionResult() {
        return -1;
    }

    public String[] getCommandStringArray(int commandType) {
        return null;
    }
}
