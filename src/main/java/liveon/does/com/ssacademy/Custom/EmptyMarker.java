/*
 * An empty final class with no members, state or behavior.
 */
package liveon.does.com.ssacademy.Custom;

public final class EmptyMarker {
}
