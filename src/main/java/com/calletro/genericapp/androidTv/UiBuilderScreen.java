/*
 * Wraps a ZappScreen as a Screen for the TV UI. Components are not stored as wrappers: each read
 * builds a fresh UiBuilderComponent around the underlying ZappUiComponent, set to the screen's
 * style family and to load children only when the screen is named "Load Children", so edits made
 * through a wrapper change the screen's own component. Grid, side bar and preview decisions come
 * from the component count and the type of the first component, and clone and navigation lookup
 * work on the wrapped screen.
 */
package com.calletro.genericapp.androidTv;

import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiBuilderScreen implements Screen {

    private ZappScreen screen;
    /**
     * Screen name that makes every component of the screen load its children.
     */
    final private String LOAD_CHILDREN_BACKDOOR = "Load Children";

    public UiBuilderScreen(ZappScreen screen) {
        this.screen = screen;
    }

    /**
     * Keeps input order; input must be non-null.
     */
    static public List<UiBuilderScreen> decorateZappScreens(List<ZappScreen> input) {
        List<UiBuilderScreen> converted = new ArrayList<>(input.size());

        for (ZappScreen screen : input) {
            converted.add(new UiBuilderScreen(screen));
        }

        return converted;
    }

    public UiBuilderScreen(Serializable serializable) {
        // Throws ClassCastException unless the value is a ZappScreen.
        this((ZappScreen) serializable);
    }

    @Override
    public boolean isHomeScreen() {
        return screen.isHome;
    }

    @Override
    public String getId() {
        return screen.screenId;
    }

    @Override
    public String getType() {
        return screen.screenType;
    }

    @Override
    public Screen clone(){
        // Copies through JSON, so the clone shares no objects with this screen.
        return new UiBuilderScreen(deepCopy(screen));
    }

    @Override
    public HashMap<String, Object> getScreenMap() {
        return screen.screenMap;
    }

    @Override
    public Serializable getDatasource() {
        return screen.dataSource;
    }

    private ZappScreen deepCopy(ZappScreen screen) {
        String json = SerializationUtils.toJson(screen);
        return SerializationUtils.fromJson(json, ZappScreen.class);
    }

    @Override
    public Serializable getSerializable() {
        return screen;
    }

    @Override
    public int countComponents() {
        return screen.uiComponents != null ? screen.uiComponents.size() : 0;
    }

    @Override
    public boolean willUseLeanbackGrid() {
        // Needs exactly one component that is not a screen picker; a lone screen picker gives
        // false.
        return countComponents() == 1 && !willHaveSideBar();
    }

    @Override
    public boolean willHavePreview() {
        // A preview is only reported when something follows it.
        return countComponents() > 1 && getComponentWithIndex(0).isPreview();
    }

    @Override
    public boolean willHaveSideBar() {
        return countComponents() > 0 && getComponentWithIndex(0).isScreenPicker();
    }

    @Override
    public Component getComponentWithIndex(int index) {
        // An out-of-range index returns the last component, not null: with 3 components, index 7
        // or -1 gives the one at 2; only an empty screen gives null.
        return checkForOutOfBounds(index) ?
                createComponent(screen.uiComponents.get(index)) : attemptReturningLastComponent();
    }

    private UiBuilderComponent createComponent(ZappScreen.ZappUiComponent component) {
        UiBuilderComponent uiComponent = new UiBuilderComponent(component);

        boolean willLoadChildren = LOAD_CHILDREN_BACKDOOR.equals(screen.screenName);
        uiComponent.setLoadChildren(willLoadChildren);

        // A screen without styles gives a null family.
        String ambiguousFamily = getFamilyName();
        uiComponent.setFamily(ambiguousFamily);

        return uiComponent;
    }

    private boolean checkForOutOfBounds(int index) {
        return countComponents() > 0 && index >= 0 && index < countComponents();
    }

    private Component attemptReturningLastComponent() {
        return countComponents() > 0
                ? createComponent(screen.uiComponents.get(screen.uiComponents.size() - 1))
                : null;
    }

    @Override
    public List<Component> getComponents() {
        List<Component> list = new ArrayList<>();

        for (ZappScreen.ZappUiComponent component : CollectionsUtil.getIterationSafeList(screen.uiComponents)) {
            list.add(createComponent(component));
        }
        return list;
    }

    @Override
    public Component removeComponentAtIndex(int index) {
        // Unlike getComponentWithIndex, an out-of-range index removes nothing and returns null.
        return checkForOutOfBounds(index) ? createComponent(screen.uiComponents.remove(index)) : null;
    }

    @Override
    public void addComponentAtIndex(int index, Component component) {
        // Only UiBuilderComponent wrappers carry a ZappUiComponent to insert; other components and
        // negative indexes are ignored, while an index above the size makes List.add throw.
        if (component instanceof UiBuilderComponent && index >= 0) {
            ZappScreen.ZappUiComponent zappUiComponent = ((UiBuilderComponent) component).getZappComponent();
            addComponentIfSafe(index, zappUiComponent);
        }
    }

    private void addComponentIfSafe(int index, ZappScreen.ZappUiComponent zappUiComponent) {
        // Skipped when the wrapper holds no component or the screen has no list.
        if (zappUiComponent != null && screen.uiComponents != null) {
            screen.uiComponents.add(index, zappUiComponent);
        }
    }

    @Override
    public String getFamilyName() {
        return screen != null && screen.styles != null ? screen.styles.family : null;
    }

    public ZappScreen.Navigation getNavigation() {
        return screen != null ? findMenuNavigation() : null;
    }

    private ZappScreen.Navigation findMenuNavigation() {
        for (ZappScreen.Navigation indexNavigation : CollectionsUtil.getIterationSafeList(screen.navigations)) {
            // Returns the first MENU navigation; entries with a null category don't match, and no
            // match gives null.
            if (ZappScreen.NavigationCategory.MENU.equals(indexNavigation.category)) {
                return indexNavigation;
            }
        }

        return null;
    }
}
