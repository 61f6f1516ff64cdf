package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

import java.util.ArrayList;
import java.util.List;

/**
 * The face drawn on the phone, off-screen: it runs the face's painter as the watch engine does, with
 * the config saved on the phone and the data the widget service gathers. The face's own subclass
 * creates the painter and adds its widgets.
 */
public abstract class AbstractWatchFaceView implements IInteractiveAreaUser {
    private static final String TAG = "AbstractWatchFaceView";

    protected final BridgeConfig mConfig = new BridgeConfig();
    protected final PathGiver mPathGiver;
    protected AbstractWatchFacePainter mPainter;
    private final List<InteractiveAreaWidget> mWidgets = new ArrayList<>();

    /**
     * The face's own view is the class WatchFaceView in the package "mobile" below the app's package,
     * where the phone manifest also finds the face's config activity (.mobile.ConfigActivity), e.g.
     * fr.beldelin.wear.watch.venom.mobile.WatchFaceView; it has a (Context, boolean) constructor.
     *
     * @param isWidget true to draw the current time, false for the painter's fixed preview time
     */
    public static AbstractWatchFaceView create(Context context, boolean isWidget) {
        String name = context.getPackageName() + ".mobile.WatchFaceView";
        Logger.d(TAG, "create: " + name + ", isWidget = " + isWidget);
        try {
            return (AbstractWatchFaceView) Class.forName(name).getConstructor(Context.class, boolean.class).newInstance(context, isWidget);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No face view " + name, e);
        }
    }

    protected AbstractWatchFaceView() {
        mPathGiver = new PathGiver(AbstractMobileApplication.getInstance().getFeaturePath());
    }

    @Override
    public BridgeConfig getConfig() {
        return mConfig;
    }

    /**
     * Adds a widget that gets the weather or a battery level when its type shows one.
     */
    protected void addWidgetInteractiveArea(InteractiveAreaWidget widget) {
        mWidgets.add(widget);
    }

    /**
     * Recomputes the painter's sizes at each call, as the widget may be resized.
     */
    public void onSurfaceChanged(int width, int height) {
        mPainter.onForcedSurfaceChanged(width, height);
    }

    public void drawStuff(Canvas canvas) {
        mPainter.draw(canvas);
    }

    /**
     * Gives the widgets showing the weather, the phone battery or the watch battery their value; the
     * feeder's 0 (nothing saved yet) shows as no value.
     */
    public void refreshData(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        for (InteractiveAreaWidget widget : mWidgets) {
            if (widget.isType(BaseConfig.WIDGET_TYPE_WEATHER)) {
                setValue(widget, widgetFeeder.getWeatherData());
            } else if (widget.isType(BaseConfig.WIDGET_TYPE_MOBILE)) {
                // The feeder's batteries are fractions from 0 to 1, the widgets show percents.
                setValue(widget, Math.round(widgetFeeder.getMobileBattery() * 100));
            } else if (widget.isType(BaseConfig.WIDGET_TYPE_WATCH)) {
                setValue(widget, Math.round(widgetFeeder.getWatchBattery() * 100));
            }
        }
    }

    private void setValue(InteractiveAreaWidget widget, int value) {
        widget.getBridge().set(value == 0 ? null : value);
    }

    /**
     * Applies each key of the saved config (CURRENT_DATA), nothing when none is saved, then feeds the
     * widgets again, as a change of type clears a widget's value.
     */
    public void refreshConfig(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        Preset preset = new Preset();
        preset.loadFromData("CURRENT_DATA", widgetFeeder.getConfigData());
        DataMap config = preset.getDataMap();
        for (String key : config.keySet()) {
            Object value = config.get(key);
            if (value instanceof Integer) {
                updateUiForKey(key, (Integer) value);
            } else {
                updateUiForKey(key, (String) value);
            }
        }
        refreshData(widgetFeeder);
    }

    public void updateUiForKey(String key, int value) {
        mConfig.update(key, value);
        mPainter.updateUiForKey(this, key, value);
    }

    public void updateUiForKey(String key, String value) {
        mPainter.updateUiForKey(this, key, value);
    }
}
