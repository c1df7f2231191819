/*
 * Stand-in for the kd.bos platform (see README): a list of data objects, as a query returns them.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
