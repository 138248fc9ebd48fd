/*
 * An entity stored in the notes table, with an index on title and id as its single primary key.
 */
package example;

import net.rallemex.joogar2.annotations.PrimaryKey;
import net.rallemex.joogar2.annotations.Table;
import net.rallemex.joogar2.annotations.TableIndex;

@Table(name = "notes")
@TableIndex(columns = {"title"})
public class Note {
    @PrimaryKey
    public long id;
    public String title;
    public boolean done;
    public Integer priority;
}
