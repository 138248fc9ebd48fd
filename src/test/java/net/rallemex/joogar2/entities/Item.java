/*
 * Test entity whose table holds a long primary key and fields of several types, with two indexes:
 * one on name and one on quantity with done.
 */
package net.rallemex.joogar2.entities;

import net.rallemex.joogar2.annotations.PrimaryKey;
import net.rallemex.joogar2.annotations.Table;
import net.rallemex.joogar2.annotations.TableIndex;
import net.rallemex.joogar2.annotations.TableIndexes;

@Table
@TableIndexes(indexes = {@TableIndex(columns = {"name"}), @TableIndex(columns = {"quantity", "done"})})
public class Item {
    @PrimaryKey
    public long id;
    public String name;
    public int quantity;
    public boolean done;
    public Double price;
    public byte[] data;
    // This field is private, yet it is stored through getWeight and setWeight, while instances and
    // note get no column.
    private float weight;
    public static int instances;
    public transient String note;

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
