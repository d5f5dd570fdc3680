package com.allalix.kit.server.film;

/** The kinds of media the film server carries. */
public enum FilmType {
    VIDEO,
    AUDIO,
    IMAGE
}
