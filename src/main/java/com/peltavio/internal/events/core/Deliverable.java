/*
 * Contract for a queued item: its serialized content, a type tag and metadata.
 */
package com.peltavio.internal.events.core;

public interface Deliverable {

    public String getContent();
    public String getType();
    public String getMetaData();
}
