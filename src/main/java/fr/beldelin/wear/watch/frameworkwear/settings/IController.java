package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * Receives the value selected in a settings list: a row position or a colour, depending on the
 * screen.
 */
public interface IController {

    void itemSelected(int value);
}
