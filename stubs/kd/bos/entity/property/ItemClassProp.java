/*
 * Stand-in for the kd.bos platform (see README): an item-class field kind, whose entity is named by
 * the value of another field, its type field.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ItemClassProp implements IDataEntityProperty {
    private final String typePropName;

    public ItemClassProp(String typePropName) {
        this.typePropName = typePropName;
    }

    public String getTypePropName() {
        return typePropName;
    }
}
