/*
 * Empty class with no fields or methods; it holds no data.
 */
package MivaLin;

public class ObjectItem {
}
