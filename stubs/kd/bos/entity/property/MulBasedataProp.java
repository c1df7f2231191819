/*
 * Stand-in for the kd.bos platform (see README): a base-data field kind and the entity it refers to.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MulBasedataProp implements IDataEntityProperty {
    private final String baseEntityId;

    public MulBasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
