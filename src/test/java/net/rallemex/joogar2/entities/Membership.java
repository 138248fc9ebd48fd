/*
 * Test entity keyed by group name and user id together, stored in table membership of groups.db,
 * with badge values kept unique.
 */
package net.rallemex.joogar2.entities;

import net.rallemex.joogar2.annotations.PrimaryKey;
import net.rallemex.joogar2.annotations.Table;
import net.rallemex.joogar2.annotations.TableIndex;

@Table(name = "membership", database = "groups.db")
@TableIndex(columns = {"badge"}, unique = true)
public class Membership {
    @PrimaryKey
    public String groupName;
    @PrimaryKey
    public long userId;
    public String badge;
}
