/*
 * Stand-in for the host platform's search box: the text the user enters reaches its listeners.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public Search(String key) {
        super(key);
    }

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** The user enters this text. */
    public void enter(String text) {
        SearchEnterEvent evt = new SearchEnterEvent(this, text);
        enterListeners.forEach(listener -> listener.search(evt));
    }
}
