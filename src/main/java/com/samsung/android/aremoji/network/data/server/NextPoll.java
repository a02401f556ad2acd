/*
 * Carries a polling delay in seconds and a next-launch flag as boxed values that may be null,
 * which toString prints as null.
 */
package com.samsung.android.aremoji.network.data.server;

public class NextPoll {
    public Long seconds;
    public Boolean nextLaunch;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NextPoll{");
        sb.append("seconds=").append(seconds);
        sb.append(", nextLaunch=").append(nextLaunch);
        sb.append('}');
        return sb.toString();
    }
}
