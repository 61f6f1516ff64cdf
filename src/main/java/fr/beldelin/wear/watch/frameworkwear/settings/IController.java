package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * A screen told by its Controller which list item was picked.
 */
public interface IController {

    /**
     * @param value what the picked item stands for: a row position or a colour, as the screen's
     *              adapter passes it
     */
    void itemSelected(int value);
}
