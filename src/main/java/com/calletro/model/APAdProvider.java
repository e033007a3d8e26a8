package com.calletro.model;

/**
 * An ad provider of the account (id and name from APModel).
 */
public class APAdProvider extends APModel {
}
