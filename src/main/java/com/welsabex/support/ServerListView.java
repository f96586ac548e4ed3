/*
 * Keeps an ordered endpoint list and an online set, and mirrors both into the container's child
 * views. Every change to the list calls render, which discards and re-inflates all rows and then
 * runs showStates. refreshItems only rewrites the state texts. Child i always shows items.get(i).
 * Lookups and the online marks rely on ConnectionEndpoint's equals and hashCode. Because the
 * methods touch views, they must run on the main thread.
 */
package com.welsabex.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The PC list of the main screen: one row per endpoint in the given container, showing its alias
 * (or address) and name and whether it was seen online. Each row is registered for the
 * activity's context menu, which reads the row's item_name and alias views.
 */
public class ServerListView {
    private final ViewGroup container;
    /**
     * The list order is the on-screen order; addItems can put duplicates here.
     */
    private final List<ConnectionEndpoint> items = new ArrayList<ConnectionEndpoint>();
    /**
     * An endpoint replaced by an equal one through updateItems keeps its online mark, because set
     * membership uses equality.
     */
    private final Set<ConnectionEndpoint> online = new HashSet<ConnectionEndpoint>();

    public ServerListView(ViewGroup container) {
        this.container = container;
    }

    /** Shows exactly these endpoints. */
    public void setItems(List<ConnectionEndpoint> endpoints) {
        items.clear();
        items.addAll(endpoints);
        render();
    }

    /** A copy of the listed endpoints, in list order. */
    public List<ConnectionEndpoint> getItems() {
        return new ArrayList<ConnectionEndpoint>(items);
    }

    /** Replaces the listed endpoints equal to the given ones, keeping their places. */
    public void updateItems(List<ConnectionEndpoint> endpoints) {
        for (ConnectionEndpoint endpoint : endpoints) {
            // indexOf finds only the first equal entry, so with duplicates only that one is
            // replaced; endpoints that are not listed are ignored, not added.
            int index = items.indexOf(endpoint);
            if (index >= 0) {
                items.set(index, endpoint);
            }
        }
        render();
    }

    /** Marks the given endpoints online and all others not seen. */
    public void refreshItems(List<ConnectionEndpoint> seen) {
        online.clear();
        online.addAll(seen);
        showStates();
    }

    /** Appends the endpoints that are not listed yet. */
    public void addNewItems(List<ConnectionEndpoint> endpoints) {
        for (ConnectionEndpoint endpoint : endpoints) {
            // An endpoint repeated in the argument is added once, because the first copy is
            // already listed when the second is checked.
            if (!items.contains(endpoint)) {
                items.add(endpoint);
            }
        }
        render();
    }

    /** Appends the endpoints. */
    public void addItems(List<ConnectionEndpoint> endpoints) {
        // Unlike addNewItems, this does no duplicate check.
        items.addAll(endpoints);
        render();
    }

    public ConnectionEndpoint findByName(String name) {
        for (ConnectionEndpoint endpoint : items) {
            // A null name never matches, and the first endpoint with exactly that name wins.
            if (name != null && name.equals(endpoint.getName())) {
                return endpoint;
            }
        }
        return null;
    }

    private void render() {
        container.removeAllViews();
        // The container must live in an Activity context, because rows are registered for its
        // context menu; any other context makes this cast throw ClassCastException.
        Activity activity = (Activity) container.getContext();
        for (ConnectionEndpoint endpoint : items) {
            View row = View.inflate(activity, R.layout.server_list_item, null);
            String alias = endpoint.getAlias();
            ((TextView) row.findViewById(R.id.alias)).setText(TextHelper.isEmpty(alias) ? endpoint.getHost() : alias);
            ((TextView) row.findViewById(R.id.item_name)).setText(endpoint.getName());
            // Each row is registered separately, so a long press on any row opens the activity's
            // context menu for that row.
            activity.registerForContextMenu(row);
            container.addView(row);
        }
        showStates();
    }

    private void showStates() {
        for (int i = 0; i < items.size(); i++) {
            // Index i maps to child i because render adds exactly one row per item, in list order.
            TextView state = (TextView) container.getChildAt(i).findViewById(R.id.item_state);
            boolean seen = online.contains(items.get(i));
            state.setText(seen ? R.string.pc_online : R.string.pc_offline);
            state.setTextColor(seen ? 0xFF2E7D32 : 0xFF757575);
        }
    }
}
