/*
 * Passes item selections from list adapters, such as MainSettingsRecyclerAdapter's click
 * positions, to the wrapped IController.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

public class Controller {

    private IController mView;

    public Controller(IController view) {
        mView = view;
    }

    public IController getView() {
        return mView;
    }

    public void itemSelected(int position) {
        mView.itemSelected(position);
    }
}
