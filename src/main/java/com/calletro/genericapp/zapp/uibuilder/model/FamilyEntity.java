/*
 * Maps a family XML document, read with the Simple XML framework, onto a tree of model objects.
 * The root holds Components and Screens, each component may hold Cells, each cell holds
 * DisplayRules made of Views, and a Screens element holds Screen entries with layout numbers.
 * Lists are Dictionary instances keyed by each entry's getName, so getScreen and getCell resolve a
 * name with one lookup. Concrete component classes differ only in the fixed key their getName
 * returns; the element union picks the class from the XML tag.
 */
package com.calletro.genericapp.zapp.uibuilder.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;
import org.simpleframework.xml.util.Entry;

/**
 * Root attributes and both child elements use the default required setting, so parsing fails when
 * any of them is missing from the document.
 */
@Root
@Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance")
public class FamilyEntity {

    /**
     * No getter reads this value, but because it is required it must still be present for parsing
     * to succeed.
     */
    @Attribute
    @Namespace(prefix = "xsi", reference = "family_schema.xsd")
    private String noNamespaceSchemaLocation;
    @Element(name = "Components")
    private Components components;
    @Element(name = "Screens")
    private Screens screens;
    @Attribute
    private String name;
    /**
     * Boxed, but required, so it is non-null after a successful parse; for example, version="1.5"
     * becomes 1.5f.
     */
    @Attribute
    private Float version;
    @Attribute
    private boolean showBottomPadding;

    public Float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    /**
     * Screen entries are keyed by their type attribute, so getScreen("PHONE") returns the screen
     * declared with type="PHONE", or null when none has that type.
     */
    public Screen getScreen(String screenName) {
        return screens.getScreen(screenName);
    }

    /**
     * Returns the parsed dictionary itself. Components are keyed by the fixed name of their class
     * rather than by any XML attribute, so lookups by a given key return a single component.
     */
    public Dictionary<Component> getComponentList() {
        return components.list;
    }

    public boolean showBottomPadding() {
        return showBottomPadding;
    }

    /**
     * Wraps the Components element. Its getName returns a constant because it must satisfy Entry,
     * though it is bound as a plain element here.
     */
    public static class Components implements Entry {

        /**
         * The XML tag of each child picks the class to build; inline means the children sit
         * directly under Components with no wrapper element. Adding a component type needs both a
         * subclass and an entry here, or the parser rejects the unknown tag.
         */
        @ElementListUnion({
                @ElementList(entry = "ListComponent", type = ListComponent.class, inline = true),
                @ElementList(entry = "HorizontalComponent", type = HorizontalComponent.class, inline = true),
                @ElementList(entry = "WebViewComponent", type = WebViewComponent.class, inline = true),
                @ElementList(entry = "GridComponent", type = GridComponent.class, inline = true),
                @ElementList(entry = "HeroComponent", type = HeroComponent.class, inline = true),
                @ElementList(entry = "ScreenPickerComponent", type = ScreenPickerComponent.class, inline = true),
                @ElementList(entry = "ConsumptionComponent", type = ConsumptionComponent.class, inline = true),
                @ElementList(entry = "SearchComponent", type = SearchComponent.class, inline = true),
                @ElementList(entry = "SectionPickerComponent", type = SectionPickerComponent.class, inline = true),
                @ElementList(entry = "HtmlTickerComponent", type = HtmlTickerComponent.class, inline = true),
                @ElementList(entry = "HeaderComponent", type = HeaderComponent.class, inline = true),
                @ElementList(entry = "InlineBannerComponent", type = InlineBannerComponent.class, inline = true),
                @ElementList(entry = "HorizontalListViewComponent", type = HorizontalListViewComponent.class, inline = true),
                @ElementList(entry = "Info", type = Info.class, inline = true),
                @ElementList(entry = "Stats", type = Stats.class, inline = true),
                @ElementList(entry = "Standings", type = Standings.class, inline = true),
                @ElementList(entry = "Fixtures", type = Fixtures.class, inline = true),
                @ElementList(entry = "LiveTicker", type = LiveTicker.class, inline = true),
                @ElementList(entry = "Squad", type = Squad.class, inline = true),
                @ElementList(entry = "TopPlayer", type = TopPlayer.class, inline = true),
                @ElementList(entry = "Transfers", type = Transfers.class, inline = true),
                @ElementList(entry = "LiveMatch", type = LiveMatch.class, inline = true),
                @ElementList(entry = "MatchBox", type = MatchBox.class, inline = true),
                @ElementList(entry = "BasketballMatchBox", type = BasketballMatchbox.class, inline = true),
                @ElementList(entry = "TaboolaFeed", type = TaboolaFeed.class, inline = true),
                @ElementList(entry = "ShareAllComponent", type = ShareAllComponent.class, inline = true),
                @ElementList(entry = "RNInlineVideo", type = RNInlineVideo.class, inline = true),
                @ElementList(entry = "FixturesMotorsportCalendar", type = FixturesMotorsportCalendar.class, inline = true),
                @ElementList(entry = "FixturesMotorsportSchedule", type = FixturesMotorsportSchedule.class, inline = true),
                @ElementList(entry = "FixturesTennisCalendar", type = FixturesTennisCalendar.class, inline = true),
                @ElementList(entry = "FixturesTennisGrandSlamCalendar", type = FixturesTennisGrandSlamCalendar.class, inline = true),
                @ElementList(entry = "GroupComponent", type = GroupComponent.class, inline = true),
                @ElementList(entry = "GroupInfoComponent", type = GroupInfoComponent.class, inline = true),
                @ElementList(entry = "NextGpComponent", type = NextGpComponent.class, inline = true),
                @ElementList(entry = "UserAccountComponent", type = UserAccountComponent.class, inline = true)
        })
        private Dictionary<Component> list;


        @Override
        public String getName() {
            return "Components";
        }
    }

    public static class UserAccountComponent extends Component {

        @Override
        public String getName() {
            return "USER_ACCOUNT";
        }
    }

    public static class NextGpComponent extends Component {

        @Override
        public String getName() {
            return "NEXT_GP";
        }
    }

    public static class GroupInfoComponent extends Component {

        @Override
        public String getName() {
            return "GROUP_INFO";
        }
    }

    public static class GroupComponent extends Component {

        @Override
        public String getName() {
            return "GROUP";
        }
    }

    public static class FixturesTennisGrandSlamCalendar extends Component {
        @Override
        public String getName() {
            return "FIXTURES_TENNIS_GRAND_SLAM_CALENDAR";
        }
    }

    public static class FixturesTennisCalendar extends Component {
        @Override
        public String getName() {
            return "FIXTURES_TENNIS_CALENDAR";
        }
    }

    public static class FixturesMotorsportSchedule extends Component {
        @Override
        public String getName() {
            return "FIXTURES_MOTORSPORT_SCHEDULE";
        }
    }

    public static class FixturesMotorsportCalendar extends Component {
        @Override
        public String getName() {
            return "FIXTURES_MOTORSPORT_CALENDAR";
        }
    }

    public static class RNInlineVideo extends Component {
        @Override
        public String getName() {
            return "RN_INLINE_VIDEO";
        }
    }

    public static class ShareAllComponent extends Component {
        @Override
        public String getName() {
            return "SHARE_ALL_COMPONENT";
        }
    }

    public static class TaboolaFeed extends Component {
        @Override
        public String getName() {
            return "TABOOLA_FEED";
        }
    }

    /**
     * Built from the "BasketballMatchBox" tag despite the different letter case of the class name,
     * and stored under BASKETBALL_MATCHBOX.
     */
    public static class BasketballMatchbox extends Component {
        @Override
        public String getName() {
            return "BASKETBALL_MATCHBOX";
        }
    }

    public static class MatchBox extends Component {
        @Override
        public String getName() {
            return "MATCH_BOX";
        }
    }

    public static class LiveMatch extends Component {
        @Override
        public String getName() {
            return "LIVE_MATCH";
        }
    }

    public static class Transfers extends Component {
        @Override
        public String getName() {
            return "TRANSFERS";
        }
    }

    public static class TopPlayer extends Component {

        @Override
        public String getName() {
            return "TOP_PLAYER";
        }
    }

    public static class Squad extends Component {

        @Override
        public String getName() {
            return "SQUAD";
        }
    }

    public static class LiveTicker extends Component {

        @Override
        public String getName() {
            return "LIVE_TICKER";
        }
    }

    public static class Fixtures extends Component {

        @Override
        public String getName() {
            return "FIXTURES";
        }
    }

    public static class Standings extends Component {

        @Override
        public String getName() {
            return "STANDINGS";
        }
    }

    public static class Stats extends Component {

        @Override
        public String getName() {
            return "STATS";
        }
    }

    public static class Info extends Component {

        @Override
        public String getName() {
            return "INFO";
        }
    }

    /**
     * Returns the same key as HorizontalComponent, so the two share one slot in the components
     * dictionary.
     */
    public static class HorizontalListViewComponent extends Component {

        @Override
        public String getName() {
            return "HORIZONTAL_LIST";
        }
    }

    /**
     * Stored under BANNER, not under a name derived from its tag.
     */
    public static class InlineBannerComponent extends Component {

        /**
         * A wrapped, optional list: the entries sit inside a BannerSizeLayouts element, and the
         * field stays null when that element is absent.
         */
        @ElementList(name = "BannerSizeLayouts", required = false)
        private Dictionary<BannerSizeLayout> bannerSizeLayouts;

        public Dictionary<BannerSizeLayout> getBannerSizeLayouts() {
            return bannerSizeLayouts;
        }

        @Override
        public String getName() {
            return "BANNER";
        }
    }

    public static class HeaderComponent extends Component {

        @Override
        public String getName() {
            return "HEADER";
        }
    }

    public static class HtmlTickerComponent extends Component {

        @Override
        public String getName() {
            return "HTML_TICKER";
        }
    }

    public static class SectionPickerComponent extends Component {

        @Override
        public String getName() {
            return "SECTION_PICKER";
        }
    }

    public static class SearchComponent extends Component {

        @Override
        public String getName() {
            return "SEARCH_COMPONENT";
        }
    }

    public static class ScreenPickerComponent extends Component {

        @Override
        public String getName() {
            return "SCREEN_PICKER";
        }
    }

    public static class ConsumptionComponent extends Component {

        @Override
        public String getName() {
            return "CONSUMPTION";
        }
    }

    /**
     * Built from the HeroComponent tag but stored under CAROUSEL, so lookups must use that key.
     */
    public static class HeroComponent extends Component {

        @Override
        public String getName() {
            return "CAROUSEL";
        }
    }

    public static class GridComponent extends Component {

        @Override
        public String getName() {
            return "GRID";
        }
    }

    public static class WebViewComponent extends Component {

        @Override
        public String getName() {
            return "WEB_VIEW";
        }
    }

    /**
     * Shares HORIZONTAL_LIST with HorizontalListViewComponent; see the note there.
     */
    public static class HorizontalComponent extends Component {

        @Override
        public String getName() {
            return "HORIZONTAL_LIST";
        }
    }

    public static class ListComponent extends Component {

        @Override
        public String getName() {
            return "LIST";
        }
    }

    /**
     * Keyed by its required name attribute inside the BannerSizeLayouts dictionary; both
     * attributes must be present.
     */
    public static class BannerSizeLayout implements Entry {

        @Attribute
        private String name;

        @Attribute
        private String layoutId;

        @Override
        public String getName() {
            return name;
        }

        public String getLayoutId() {
            return layoutId;
        }
    }

    /**
     * Holds the attributes common to every component tag. All attributes here are optional, so
     * absent values fall back to Java defaults or to null.
     */
    public static abstract class Component implements Entry {
        /**
         * Cell elements sit directly inside the component; with none present the field stays null,
         * which getCell guards against.
         */
        @ElementList(entry = "Cell", required = false, inline = true)
        protected Dictionary<Cell> cellList;
        @Element(name = "Screens", required = false)
        protected Screens screens;
        @Attribute(required = false)
        protected boolean showBottomPadding;
        @Attribute(required = false)
        protected boolean ignoreParentData;
        /**
         * Boxed on purpose, so an absent attribute reads as null and can be told apart from an
         * explicit false; unboxing that null into a boolean throws NullPointerException.
         */
        @Attribute(required = false)
        protected Boolean isVertical;
        @Attribute(required = false)
        protected Boolean setClipToPadding;
        @Attribute(required = false)
        protected String cellPlaceholder;
        /**
         * Reads as 0 when the attribute is absent, so callers must treat 0 as unset rather than as
         * a column count.
         */
        @Attribute(required = false)
        protected int columns;
        @Attribute(required = false)
        protected String imageJsonKey;

        public String getImageJsonKey() {
            return imageJsonKey;
        }

        public boolean isIgnoreParentData() {
            return ignoreParentData;
        }

        public Boolean isVertical() {
            return isVertical;
        }

        public Boolean isSetClipToPadding() {
            return setClipToPadding;
        }

        public boolean showBottomPadding() {
            return showBottomPadding;
        }

        public int getColumnsFromComponent() {
            return columns;
        }

        public Screens getScreens() {
            return screens;
        }

        /**
         * Looks a cell up by its name attribute. For example, getCell("HEADER_CELL") finds a Cell
         * with name="HEADER_CELL", and any lookup returns null when the component declared no
         * cells.
         */
        public Cell getCell(String cellName) {
            return cellList != null ? cellList.get(cellName) : null;
        }

        public String getCellPlaceholder() {
            return cellPlaceholder;
        }

        /**
         * Fallback key used only by subclasses that do not override it.
         */
        @Override
        public String getName() {
            return "COMPONENT";
        }
    }

    /**
     * One view entry inside a display rule, keyed by its required name.
     */
    public static class View implements Entry {
        @Attribute
        private String name;
        /**
         * Optional strings stay null when absent.
         */
        @Attribute(required = false)
        private String value;
        @Attribute(required = false)
        private String drawable;
        @Attribute(required = false)
        private String visibility;
        @Attribute(required = false)
        private String resourceString;
        /**
         * Optional booleans read as false when absent.
         */
        @Attribute(required = false)
        private boolean isTransparent;
        @Attribute(required = false)
        private boolean isNull;

        @Override
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDrawable() {
            return drawable;
        }

        public String getResourceString() {
            return resourceString;
        }

        public String getVisibility() {
            return visibility;
        }

        public boolean isNull() {
            return isNull;
        }

        public boolean isTransparent() {
            return isTransparent;
        }
    }

    /**
     * Keyed by its required type attribute, which getName returns, so a cell's rules are looked up
     * by type.
     */
    public static class DisplayRule implements Entry {
        @Attribute
        private String type;
        /**
         * Holds the raw attribute text only; nothing in this class resolves it.
         */
        @Attribute(required = false)
        private String copyOf;
        @Attribute(required = false)
        private boolean isGeneric;
        /**
         * View elements sit directly inside the rule; with none present the list is null.
         */
        @ElementList(entry = "View", required = false, inline = true)
        private Dictionary<View> viewList;

        public String getType() {
            return type;
        }

        public Dictionary<View> getViewList() {
            return viewList;
        }

        /**
         * The only setter in the model, so this is the one value that can change after parsing.
         */
        public void setViewList(Dictionary<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public String getName() {
            return type;
        }

        public String getCopyOf() {
            return copyOf;
        }

        public boolean isGeneric() {
            return isGeneric;
        }

    }

    /**
     * One layout cell of a component, keyed in the component's dictionary by its optional name.
     */
    public static class Cell implements Entry {

        @Attribute(required = false)
        protected boolean clickable;
        /**
         * Optional, so a cell without a name has a null key and cannot be found by getCell with a
         * real name.
         */
        @Attribute(required = false)
        private String name;
        @Attribute(required = false)
        private String layoutId;
        @Attribute(required = false)
        private String layout;
        @Attribute(required = false)
        private String layoutComponent;
        /**
         * Simple XML leaves the initialised value in place when the attribute is absent, so this
         * reads true unless the XML says false; the two flags below default to false.
         */
        @Attribute(required = false)
        private boolean isWebScrollable = true;
        @Attribute(required = false)
        private boolean isAlwaysHighlighted = false;
        @Attribute(required = false)
        private boolean useImageBaseFallback = false;
        @Element(name = "Screens", required = false)
        private Screens screens;
        @ElementList(name = "DisplayRules", required = false)
        private Dictionary<DisplayRule> displayRuleList;

        public boolean isClickable() {
            return clickable;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getLayoutId() {
            return layoutId;
        }

        /**
         * Unlike Component.getCell, this does not guard the optional Screens element: calling it
         * on a cell that declares no Screens throws NullPointerException.
         */
        public Screen getScreen(String screenName) {
            return screens.getScreen(screenName);
        }

        /**
         * Null when the DisplayRules element is absent; otherwise keyed by each rule's type.
         */
        public Dictionary<DisplayRule> getDisplayRuleList() {
            return displayRuleList;
        }

        public String getLayout() {
            return layout;
        }

        public String getLayoutComponent() {
            return layoutComponent;
        }

        public boolean isWebScrollable() {
            return isWebScrollable;
        }

        public boolean useImageBaseFallback() {
            return useImageBaseFallback;
        }

        public boolean isAlwaysHighlighted() {
            return isAlwaysHighlighted;
        }
    }

    /**
     * Plain wrapper shared by the root, components and cells, holding the Screen entries directly
     * under a Screens element.
     */
    public static class Screens {

        @ElementList(entry = "Screen", inline = true)
        private Dictionary<Screen> screenList;

        public Dictionary<Screen> getScreenList() {
            return screenList;
        }

        /**
         * Returns null when no Screen has the given type.
         */
        public Screen getScreen(String screenName) {
            return getScreenList().get(screenName);
        }
    }

    /**
     * Layout numbers for one screen type. Every attribute except type is optional.
     */
    public static class Screen implements Entry {

        /**
         * Required, and used as the dictionary key through getName.
         */
        @Attribute
        private String type;
        /**
         * Numeric attributes that are absent read as 0, so 0 doubles as unset for sizes, paddings
         * and spacing.
         */
        @Attribute(required = false)
        protected int cellWidth;
        @Attribute(required = false)
        protected int cellHeight;
        @Attribute(required = false)
        private int padding;
        @Attribute(required = false)
        private int divider;
        @Attribute(required = false)
        private String componentBackgroundColorResId;
        @Attribute(required = false)
        private int innerSpacing;
        /**
         * Absent ratios read as 0.0f; a caller dividing by this value must handle that case.
         */
        @Attribute(required = false)
        private float aspectCellRatio;
        @Attribute(required = false)
        private int paddingTopBottom;
        @Attribute(required = false)
        private float aspectRatio;
        @Attribute(required = false)
        private boolean clipToPadding;
        @Attribute(required = false)
        private int paddingSide;
        @Attribute(required = false)
        private int paddingBottom;
        @Attribute(required = false)
        private int paddingLeft;
        @Attribute(required = false)
        private int paddingRight;
        @Attribute(required = false)
        protected int columns;
        @Attribute(required = false)
        protected String imageJsonKey;
        @Attribute(required = false)
        private int paddingTop;

        public String getImageJsonKey() {
            return imageJsonKey;
        }

        public int getColumnsFromCell() {
            return columns;
        }

        public int getCellHeight() {
            return cellHeight;
        }

        public int getCellWidth() {
            return cellWidth;
        }

        public String getType() {
            return type;
        }

        public int getPadding() {
            return padding;
        }

        public int getDivider() {
            return divider;
        }

        public int getInnerSpacing() {
            return innerSpacing;
        }

        public float getAspectCellRatio() {
            return aspectCellRatio;
        }

        /**
         * Getter names reorder the field names: this reads paddingTopBottom, and getSidePadding,
         * getBottomPadding, getLeftPadding and getRightPadding read the matching padding fields.
         */
        public int getTopBottomPadding() {
            return paddingTopBottom;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

        public boolean getClipToPadding() {
            return clipToPadding;
        }

        public int getSidePadding() {
            return paddingSide;
        }

        public int getBottomPadding() {
            return paddingBottom;
        }

        public int getLeftPadding() {
            return paddingLeft;
        }

        public int getRightPadding() {
            return paddingRight;
        }

        /**
         * Returns type, which is why the screen dictionaries are keyed by screen type.
         */
        @Override
        public String getName() {
            return type;
        }

        public String getComponentBackgroundColorResId() {
            return componentBackgroundColorResId;
        }

        /**
         * Reads paddingTop, which is separate from the combined paddingTopBottom value.
         */
        public int getPaddingTop() {
                return paddingTop;
        }
    }
}
