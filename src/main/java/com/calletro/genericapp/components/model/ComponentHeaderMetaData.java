/*
 * Mutable holder for a component header's display settings: background colour, title, layout,
 * action title, aspect ratio, side padding and the clickable, generic-screen, show-title and
 * show-action-image flags. It also carries a target screen and a nested ComponentMetaData for a
 * custom header, and both of these are set only through setters. Instances come from a full
 * ten-value constructor, a four-value partial one, an empty one, or a copy constructor.
 */
package com.calletro.genericapp.components.model;

public class ComponentHeaderMetaData {

  private boolean mIsClickable;
  private boolean mIsGenericScreen;
  private boolean mShowActionImage;
  private boolean mShowTitle;
  /**
   * Any float is accepted, so callers that divide by it must handle the default 0.
   */
  private float   mAspectRatio;
  private int     mSidePadding;

  private String mBackgroundColor;
  private String mTitle;
  private String mComponentLayout;
  private String mActionTitle;
  /**
   * No constructor sets this, so it stays null until setTargetScreen is called.
   */
  private String targetScreen;

  /**
   * Null unless setCustomHeaderMetaData is called, and the copy constructor does not carry it
   * over.
   */
  private ComponentMetaData customHeaderMetaData;

  /**
   * Sets all ten display values, leaving the target screen and the custom header metadata null.
   */
  public ComponentHeaderMetaData(String backgroundColor,
      String title,
      boolean showTitle,
      boolean isClickable,
      boolean isGenericScreen,
      String componentLayout,
      String actionTitle,
      boolean showActionImage,
      float aspectRatio,
      int sidePadding) {
    mBackgroundColor = backgroundColor;
    mTitle = title;
    mShowTitle = showTitle;
    mIsClickable = isClickable;
    mIsGenericScreen = isGenericScreen;
    mComponentLayout = componentLayout;
    mActionTitle = actionTitle;
    mShowActionImage = showActionImage;
    mAspectRatio = aspectRatio;
    mSidePadding = sidePadding;
  }

  /**
   * Title and action title stay null, aspect ratio and side padding stay 0, and the generic-screen
   * and action-image flags stay false.
   */
  public ComponentHeaderMetaData(String backgroundColor, boolean showTitle, boolean isClickable,
      String componentLayout){
    mBackgroundColor = backgroundColor;
    mShowTitle = showTitle;
    mIsClickable = isClickable;
    mComponentLayout = componentLayout;

  }

  public ComponentHeaderMetaData() {
  }

   /**
    * Copies the ten display values through the source's getters but leaves targetScreen and
    * customHeaderMetaData null; a null source throws NullPointerException.
    */
   public ComponentHeaderMetaData(ComponentHeaderMetaData headerMetaData){
    this(headerMetaData.getBackgroundColor(),
        headerMetaData.getTitle(),
        headerMetaData.shouldShowTitle(),
        headerMetaData.isClickable(),
        headerMetaData.isGenericScreen(),
        headerMetaData.getComponentLayout(),
        headerMetaData.getActionTitle(),
        headerMetaData.shouldShowActionImage(),
        headerMetaData.getAspectRatio(),
        headerMetaData.getSidePadding());
  }

  public void setClickable(boolean clickable) {
    mIsClickable = clickable;
  }

  public boolean isClickable() {
    return mIsClickable;
  }

  public boolean isGenericScreen(){
    return mIsGenericScreen;
  }

  public String getActionTitle() {
    return mActionTitle;
  }

  public String getComponentLayout() {
    return mComponentLayout;
  }

  public float getAspectRatio() {
    return mAspectRatio;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getBackgroundColor() {
    return mBackgroundColor;
  }

  public boolean shouldShowActionImage() {
    return mShowActionImage;
  }

  public boolean shouldShowTitle(){
    return mShowTitle;
  }

  public int getSidePadding() {
    return mSidePadding;
  }

  public void setSidePadding(int sidePadding) {
    mSidePadding = sidePadding;
  }

  public void setBackgroundColor(String backgroundColor) {
    mBackgroundColor = backgroundColor;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setShowTitle(boolean showTitle) {
    mShowTitle = showTitle;
  }

  public void setIsGenericScreen(boolean isGenericScreen) {
    mIsGenericScreen = isGenericScreen;
  }

  public void setComponentLayout(String componentLayout) {
    mComponentLayout = componentLayout;
  }

  public void setActionTitle(String actionTitle) {
    mActionTitle = actionTitle;
  }

  public void setShowActionImage(boolean showActionImage) {
    mShowActionImage = showActionImage;
  }

  public void setAspectRatio(float aspectRatio) {
    mAspectRatio = aspectRatio;
  }

  public String getTargetScreen() {
    return targetScreen;
  }

  public void setTargetScreen(String targetScreen) {
    this.targetScreen = targetScreen;
  }

  public ComponentMetaData getCustomHeaderMetaData() {
    return customHeaderMetaData;
  }

  public void setCustomHeaderMetaData(ComponentMetaData customHeaderMetaData) {
    this.customHeaderMetaData = customHeaderMetaData;
  }
}
