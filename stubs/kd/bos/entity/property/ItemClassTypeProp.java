/*
 * Stand-in for the kd.bos platform (see README): a field kind that the project's code tells apart.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ItemClassTypeProp implements IDataEntityProperty {
}
