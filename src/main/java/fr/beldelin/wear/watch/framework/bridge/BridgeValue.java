package fr.beldelin.wear.watch.framework.bridge;

/**
 * A value and its detail, shared by the engine, the painter and the areas: one side sets them and
 * the others read them at their next use (ambient state, a widget's value and its detail string).
 *
 * @param <T> the type of the value
 */
public class BridgeValue<T> {
    private T mValue;
    /**
     * The detail starts as "", which the screens that parse it read as "no data".
     */
    private Object mData = "";

    public BridgeValue(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
