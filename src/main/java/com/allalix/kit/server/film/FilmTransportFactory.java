/*
 * Holds one process-wide ITransport behind a lazily created singleton. The transport built in the
 * constructor does nothing: writes are dropped, reads, host and status return empty text, and
 * getTotalBytes returns -1.
 */
package com.allalix.kit.server.film;

import androidx.annotation.NonNull;

public class FilmTransportFactory {

    private ITransport transport;

    /**
     * The holder class is initialized only when getInstance first reads it, so the factory is
     * built once and on demand.
     */
    private static class FilmTransportHolder {
        private static final FilmTransportFactory instance = new FilmTransportFactory();
    }

    public static FilmTransportFactory getInstance() {
        return FilmTransportHolder.instance;
    }

    /**
     * The type is not consulted; every type gets the same transport.
     */
    @NonNull
    public ITransport getTransport(@NonNull FilmType type) {
        return transport;
    }

    private FilmTransportFactory() {
        // no-op transport
        transport = new ITransport() {
            @Override
            public void write(@NonNull String text) {

            }

            @NonNull
            @Override
            public String readText() {
                return "";
            }

            @Override
            public long getTotalBytes() {
                return -1;
            }

            @Override
            public void clear() {

            }

            @NonNull
            @Override
            public String getHost() {
                return "";
            }

            @NonNull
            @Override
            public String getStatus() {
                return "";
            }
        };
    }

    public void clearTransport() {
        transport.clear();
    }
}
