/*
 * An empty model class with no fields or methods.
 */
package com.dalnevo.reader.model;

public class FeedBackModel {
}
