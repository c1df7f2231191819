/*
 * Stand-in for the kd.bos platform (see README): a date field kind and its client type ("date" or
 * "datetime").
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateProp implements IDataEntityProperty {
    private final String clientType;

    public DateProp(String clientType) {
        this.clientType = clientType;
    }

    public String getClientType() {
        return clientType;
    }
}
