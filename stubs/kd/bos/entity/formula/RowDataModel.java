/*
 * Stand-in for the kd.bos platform (see README): finds a field of an entity type by name.
 */
package kd.bos.entity.formula;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class RowDataModel {

    public static IDataEntityProperty findProperty(MainEntityType type, String fieldName) {
        return type.getProperty(fieldName);
    }
}
