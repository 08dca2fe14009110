/*
 * Contract for logging a throwable or several messages under a priority and tag.
 */
package com.brasario.mobile.text;

public interface Logger {

    void logThrowable(int priority, String tag, Throwable t);

    void logMessages(int priority, String tag, String... messages);
}
