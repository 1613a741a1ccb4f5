package ru.ag.a24htv;

/**
 * Answer of an Api24htv call: the body text on success, the VolleyError on failure.
 */
public interface APICallback {
    void callback(Object response, Object error);
}
