package com.peltavio.internal.utils.liveedit;

/** Live edit: the flow changed; launch it again. */
public class RefreshFlowLiveEditMessage {
}
