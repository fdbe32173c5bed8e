// Stand-in for Facebook's HttpMethod (s in com.facebook).
package com.facebook;

public enum s {
    GET, POST, DELETE
}
