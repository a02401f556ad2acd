/*
 * Parses the JSON list in a Uri's "info" query parameter into NotificationMessage objects with
 * Gson. It then answers whether that list asks a given package to request start permission or to
 * stop. ACTION values travel as integer codes, converted by the registered Serializer.
 * getFilteredAction parses, keeps messages matching a predicate and returns their actions, and the
 * two checks look for REQUEST or STOP among them. A new Gson is built from the builder for every
 * parse.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NotificationMessageReader {
    private final GsonBuilder gsonBuilder;
    /**
     * The TypeToken subclass captures List<NotificationMessage>, which a plain Class cannot
     * express, so Gson knows the element type.
     */
    private final Type listType;

    public NotificationMessageReader() {
        this.gsonBuilder = new GsonBuilder();
        this.listType = new TypeToken<List<NotificationMessage>>() {
        }.getType();
        // One Serializer instance both writes and reads ACTION as its integer code.
        gsonBuilder.registerTypeAdapter(NotificationMessage.ACTION.class, new NotificationMessage.ACTION.Serializer());

    }

    public static class NotificationMessage {
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("action")
        ACTION action;
        @SerializedName("trigger")
        private String trigger;

        public NotificationMessage(String packageName, ACTION action, String trigger) {
            this.packageName = packageName;
            this.action = action;
            this.trigger = trigger;
        }

        /**
         * Codes are 0 REQUEST, 1 START and 2 STOP; any other code makes fromCode throw
         * IllegalArgumentException.
         */
        public NotificationMessage(String packageName, int action, String trigger) {
            this(packageName, ACTION.fromCode(action), trigger);
        }

        public ACTION getAction() {
            return action;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTrigger() {
            return trigger;
        }

        @Override
        public String toString() {
            return "NotificationMessage{" +
                    "packageName='" + packageName + '\'' +
                    ", action=" + action +
                    ", trigger='" + trigger + '\'' +
                    '}';
        }

        public enum ACTION {
            REQUEST(0),
            START(1),
            STOP(2);

            private int code;

            ACTION(int code) {
                this.code = code;
            }

            static int getCode(ACTION action) {
                return action.getCode();
            }

            static ACTION fromCode(int code) {
                return findByCode(code);
            }

            private int getCode() {
                return code;
            }

            /**
             * E.g. code 2 finds STOP, while code 5 finds nothing and throws "no state".
             */
            private static ACTION findByCode(int code) {
                Optional<ACTION> currentState = Arrays.stream(ACTION.values())
                        .filter(n -> n.getCode() == code)
                        .findFirst();

                if (!currentState.isPresent()) {
                    throw new IllegalArgumentException("no state");
                }

                return currentState.get();
            }

            private static class Serializer implements JsonSerializer<ACTION>, JsonDeserializer<ACTION> {

                @Override
                public ACTION deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context) {
                    // Unlike fromCode, an unknown code is not an error here: e.g. 7 yields a
                    // message whose action is null.
                    if (typeOfT.equals(ACTION.class)) {
                        return Arrays.stream(ACTION.values())
                                .filter(a -> Objects.equals(getCode(a), json.getAsInt()))
                                .findAny().orElse(null);
                    } else {
                        return null;
                    }
                }

                @Override
                public JsonElement serialize(ACTION src, Type typeOfSrc,
                                             JsonSerializationContext context) {
                    if (typeOfSrc.equals(ACTION.class)) {
                        // Writes the integer code, e.g. START becomes 1.
                        return context.serialize(ACTION.getCode(src));
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    private List<NotificationMessage.ACTION> getFilteredAction(final Uri uri,
                                                               final Predicate<NotificationMessage> predicate) {
        String info = uri.getQueryParameter("info");
        // Gson returns null for a missing info parameter, and that becomes an empty list so the
        // checks answer false.
        List<NotificationMessage> data = gsonBuilder.create().fromJson(info, listType);
        if (data == null) {
            return Collections.emptyList();
        }

        return data.stream()
                .filter(predicate)
                .map(NotificationMessage::getAction)
                .collect(Collectors.toList());
    }

    public List<NotificationMessage> getNotifyMessages(Uri data) {
        String info = data.getQueryParameter("info");
        // Unlike getFilteredAction, this can return null when the parameter is missing.
        return gsonBuilder.create().fromJson(info, listType);
    }

    public boolean isRequestStartPermissionByNotify(final Uri uri, final String packageName) {
        // Keeps messages whose trigger differs from packageName and whose target is packageName or
        // "ALL", all compared ignoring case. E.g. for package "a.b", a REQUEST message targeting
        // "ALL" with trigger "x.y" counts, but the same message with trigger "A.B" is skipped.
        List<NotificationMessage.ACTION> list = getFilteredAction(uri, m -> (Objects.compare(m.getTrigger(),
                packageName, String::compareToIgnoreCase) != 0) &&
                (Objects.compare(m.getPackageName(), packageName, String::compareToIgnoreCase) == 0
                        || Objects.compare(m.getPackageName(), "ALL", String::compareToIgnoreCase) == 0));

        // True when any kept message carries REQUEST, whatever other actions appear beside it.
        return list.size() > 0 && list.contains(NotificationMessage.ACTION.REQUEST);
    }

    public boolean isStopByNotify(final Uri data, final String packageName) {
        // Stop checks match the target package or "ALL" but, unlike the request check, ignore the
        // trigger.
        List<NotificationMessage.ACTION> list = getFilteredAction(data, m -> (Objects.compare(m.getPackageName(),
                packageName, String::compareToIgnoreCase) == 0
                || Objects.compare(m.getPackageName(), "ALL", String::compareToIgnoreCase) == 0));

        return list.size() > 0 && list.contains(NotificationMessage.ACTION.STOP);
    }

    public String getNotifySendTime(Uri data) {
        // Returned as the raw query string, or null when the Uri has no "time" parameter.
        return data.getQueryParameter("time");
    }
}
