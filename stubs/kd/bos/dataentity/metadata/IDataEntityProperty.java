/*
 * Stand-in for the kd.bos platform (see README): a field of an entity type; its kind is its class.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
}
