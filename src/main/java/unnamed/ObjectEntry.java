/*
 * Pairs an object type name with its SpriteSheet definition.
 */
package unnamed;

class ObjectEntry {
	String typeName;
	SpriteSheet definition;
}
