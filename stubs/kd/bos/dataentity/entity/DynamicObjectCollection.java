// Stand-in for the host platform: the rows of an entry, not the platform's own class.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
