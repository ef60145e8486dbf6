package com.lordatra.dexpack;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectorCallback {
    void onKeySelected(SelectionKey key);
    void onSelectorReady(Selector selector);

}
