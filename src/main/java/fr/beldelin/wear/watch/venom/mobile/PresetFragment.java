package fr.beldelin.wear.watch.venom.mobile;

import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;

/**
 * The face's preset manager: the framework's dialog as it is.
 */
public class PresetFragment extends AbstractPresetFragment {
}
