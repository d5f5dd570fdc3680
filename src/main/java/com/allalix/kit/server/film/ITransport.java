/*
 * Contract for a text channel that can be written, read, sized, cleared and queried for its host
 * and status.
 */
package com.allalix.kit.server.film;

import androidx.annotation.NonNull;

public interface ITransport {
    void write(@NonNull String text);
    @NonNull String readText();
    long getTotalBytes();
    void clear();
    @NonNull String getHost();
    @NonNull String getStatus();
}
