// The stand-in's own in-process data layer, in place of the Play services host app that links a
// watch and a phone: nodes, DataItems, data listeners, sent and received messages. The Wearable
// stand-ins share it; its public static members are the host's entries (a test or a launcher
// plays the host and the peer device).
// Settings: stub.wearable.nodes (comma-separated peer node ids; unset means one peer "peer", empty
// means none) and stub.wearable.capabilities (comma-separated capabilities that the peers offer).
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataLayer {

    /** Id of this device's node. */
    public static final String LOCAL_NODE = "local";

    private static final Map<String, DataItem> sItems = new HashMap<>();
    private static final List<DataApi.DataListener> sDataListeners = new ArrayList<>();
    private static final List<WearableListenerService> sServices = new ArrayList<>();
    private static final List<MessageEvent> sOutbox = new ArrayList<>();

    private DataLayer() {
    }

    /** The connected peer nodes, from stub.wearable.nodes. */
    static List<Node> peers() {
        String ids = System.getProperty("stub.wearable.nodes", "peer");
        List<Node> peers = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                peers.add(new Node(id.trim()));
            }
        }
        return peers;
    }

    /** The peers offering the capability: all of them when stub.wearable.capabilities names it. */
    static CapabilityInfo capability(String name) {
        List<String> names = Arrays.asList(System.getProperty("stub.wearable.capabilities", "").split(","));
        Set<Node> nodes = new LinkedHashSet<>();
        if (names.contains(name)) {
            nodes.addAll(peers());
        }
        return new CapabilityInfo(name, nodes);
    }

    /**
     * Stores the DataItem at the path as put by the node (the host puts the peer's items here) and,
     * when its bytes changed, tells the data listeners and the created WearableListenerServices on
     * the main looper.
     */
    public static synchronized DataItem putDataItem(String nodeId, String path, byte[] data) {
        DataItem item = new DataItem(new Uri.Builder().scheme("wear").authority(nodeId).path(path).build(), data);
        DataItem old = sItems.put(path, item);
        if (old == null || !Arrays.equals(old.getData(), data)) {
            final List<DataApi.DataListener> listeners = new ArrayList<>(sDataListeners);
            final List<WearableListenerService> services = new ArrayList<>(sServices);
            final DataEvent event = new DataEvent(item);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (DataApi.DataListener listener : listeners) {
                        listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    }
                    for (WearableListenerService service : services) {
                        service.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    }
                }
            });
        }
        return item;
    }

    /** The item at the path, whichever node put it, or null. */
    public static synchronized DataItem getDataItem(String path) {
        return sItems.get(path);
    }

    /**
     * Sends to a connected peer: the message goes to the outbox and its request id, its place there
     * counted from 1, is returned. Returns -1 for an unknown node.
     */
    static synchronized int send(String nodeId, String path, byte[] data) {
        for (Node peer : peers()) {
            if (peer.getId().equals(nodeId)) {
                sOutbox.add(new MessageEvent(nodeId, path, data));
                return sOutbox.size();
            }
        }
        return -1;
    }

    /** The messages sent to peers so far, oldest first; each event's node is its target. */
    public static synchronized List<MessageEvent> outbox() {
        return new ArrayList<>(sOutbox);
    }

    /**
     * Hands a message from a peer to this device: the created WearableListenerServices get it in
     * onMessageReceived, on the calling thread.
     */
    public static void receiveMessage(String sourceNodeId, String path, byte[] data) {
        MessageEvent event = new MessageEvent(sourceNodeId, path, data);
        for (WearableListenerService service : services()) {
            service.onMessageReceived(event);
        }
    }

    /** Forgets items, listeners, services and sent messages. */
    public static synchronized void reset() {
        sItems.clear();
        sDataListeners.clear();
        sServices.clear();
        sOutbox.clear();
    }

    static synchronized void addDataListener(DataApi.DataListener listener) {
        sDataListeners.add(listener);
    }

    static synchronized void removeDataListener(DataApi.DataListener listener) {
        sDataListeners.remove(listener);
    }

    static synchronized void addService(WearableListenerService service) {
        sServices.add(service);
    }

    static synchronized void removeService(WearableListenerService service) {
        sServices.remove(service);
    }

    private static synchronized List<WearableListenerService> services() {
        return new ArrayList<>(sServices);
    }
}
