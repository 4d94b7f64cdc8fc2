/*
 * Empty final class with no members; TextUtil.buildText creates an instance.
 */
package jp.evrabex.tsukumon3d.utils;

public final class NoOpPlaceholder {
}
