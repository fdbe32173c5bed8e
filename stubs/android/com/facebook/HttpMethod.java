// Stand-in for Facebook's HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
