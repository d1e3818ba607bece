/*
 * Maps the auftrag table to Auftrag beans and declares one child list, the order's Position beans,
 * handled by a PositionDataAdapter that shares this adapter's environment. The child hooks all use
 * index 0 for that list and reject any other index, so getChildrenCount, setChildList,
 * getChildList and getChildAdapter must change together when a child is added. The SQL builders
 * follow the same rule as the other data adapters: the values appended to args match the
 * placeholders of the returned statement in order. On write, the audit columns being stamped are
 * filled from the current user name and clock rather than from the bean.
 */
package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.AuftragHit;
import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.framework.data.AbstractSQLDataAdapter;
import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Component to select, read, modify and delete a bean.
 * Display, add and delete related children, returned
 * by query component.
 *
 * See {@link AbstractSQLDataAdapter} for description
 * of methods to be implemented.
 */
public class AuftragDataAdapter extends AbstractSQLDataAdapter
{
    /**
     * These static caches are shared by all instances and are filled on first use through that
     * instance's resource provider.
     */
    private static String   beanName;
    private static String[] keyNames;
    private static String[] valueNames;

    /**
     * There is one child adapter per instance, created in the constructor with the same
     * environment and returned for child index 0.
     */
    private final AbstractSQLDataAdapter positionDataAdapter;

    public AuftragDataAdapter(DataEnvironment env)
    {
        super(env);
        positionDataAdapter = new PositionDataAdapter(env);
    }
    
    protected int getChildrenCount()
    {
        return 1;
    }

    /**
     * The list is stored as given through an unchecked cast, so its elements are not checked to be
     * Position beans. A wrong element type only fails later, when an element is read as a
     * Position.
     */
    @SuppressWarnings("unchecked")
    protected void setChildList(Object bean, int index, List<?> list)
    {
        Auftrag auftrag = (Auftrag)bean;

        switch (index)
        {
            case 0:
                auftrag.setPositionen((List<Position>)list);
                return;
            default:
                throw new IndexOutOfBoundsException("illegal child index: " + index);
        }
    }

    protected List<?> getChildList(Object bean, int index)
    {
        Auftrag auftrag = (Auftrag)bean;

        switch (index)
        {
            case 0:
                return auftrag.getPositionen();
            default:
                throw new IndexOutOfBoundsException("illegal child index: " + index);
        }
    }

    protected AbstractSQLDataAdapter getChildAdapter(int index)
    {
        switch (index)
        {
            case 0:
                return positionDataAdapter;
            default:
                throw new IndexOutOfBoundsException("illegal child index: " + index);
        }
    }

    protected String beanName()
    {
        if (beanName == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            beanName = i18n.getString("auftrag.label");
        }
        return beanName;
    }

    protected String[] keyNames()
    {
        if (keyNames == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            keyNames = new String[] { i18n.getString("auftrag.aufnrLabel") };
        }
        return keyNames;
    }

    protected String[] valueNames()
    {
        if (valueNames == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            // The eight labels follow the order of the eight values in valueData and of the
            // columns after aufnr in the select list.
            valueNames = new String[] { i18n.getString("auftrag.datumLabel"),
                                        i18n.getString("auftrag.kunrLabel"),
                                        i18n.getString("auftrag.bemerkungLabel"),
                                        i18n.getString("auftrag.summeLabel"),
                                        i18n.getString("auftrag.addbearbLabel"),
                                        i18n.getString("auftrag.adddatumLabel"),
                                        i18n.getString("auftrag.modbearbLabel"),
                                        i18n.getString("auftrag.moddatumLabel")
                                      };
        }
        return valueNames;
    }
    
    protected Object[] keyData(Object bean)
    {
        Auftrag auftrag = (Auftrag)bean;
        return new Object[] { auftrag.getAufnr() };
    }
    
    protected Object[] valueData(Object bean)
    {
        Auftrag auftrag = (Auftrag)bean;
        return new Object[] { auftrag.getDatum(),
                              auftrag.getKunr(),
                              auftrag.getBemerkung(),
                              auftrag.getSumme(),
                              auftrag.getAddbearb(),
                              auftrag.getAdddatum(),
                              auftrag.getModbearb(),
                              auftrag.getModdatum(),
                            };
    }

    /**
     * This is a shallow copy of the key and all eight values; the Positionen list is not copied
     * onto the new bean.
     */
    protected Object copyKeyAndValue(Object oldBean)
    {
        Auftrag oldAuftrag  = (Auftrag)oldBean;
        Auftrag newAuftrag = new Auftrag();
        newAuftrag.setAufnr(oldAuftrag.getAufnr());
        newAuftrag.setDatum(oldAuftrag.getDatum());
        newAuftrag.setKunr(oldAuftrag.getKunr());
        newAuftrag.setBemerkung(oldAuftrag.getBemerkung());
        newAuftrag.setSumme(oldAuftrag.getSumme());
        newAuftrag.setAddbearb(oldAuftrag.getAddbearb());
        newAuftrag.setAdddatum(oldAuftrag.getAdddatum());
        newAuftrag.setModbearb(oldAuftrag.getModbearb());
        newAuftrag.setModdatum(oldAuftrag.getModdatum());

        return newAuftrag;
    }

    /**
     * One order is selected by aufnr, taken from an Auftrag (unless beanType is PARENT_BEAN) or
     * from an AuftragHit. For example, an AuftragHit with aufnr 1001 yields "... from auftrag
     * where aufnr = ?" and args [1001], with " for update" added when forUpdate is set. Any other
     * combination reaches the ClassCastException.
     */
    protected String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate)
    {
        StringBuilder   buf = new StringBuilder("select aufnr, datum, kunr, bemerkung, summe, addbearb, adddatum, modbearb, moddatum from auftrag");

        final String    whereCondition = " where aufnr = ?";

        // PARENT_BEAN: look up the main entry by a related hit bean
        if (bean instanceof Auftrag && beanType != PARENT_BEAN)
        {
            buf.append(whereCondition);
            addKeyArgs(bean, args, false);
        }
        else if (bean instanceof AuftragHit)
        {
            AuftragHit auftragHit = (AuftragHit)bean;
            buf.append(whereCondition);
            args.add(auftragHit.getAufnr());
        }
        else
        {
            throw new ClassCastException("unexpected bean class");
        }

        if (forUpdate)
            buf.append(" for update");

        return buf.toString();
    }
    
    /**
     * The nine columns are read by 1-based position in select-list order. datum is read as a SQL
     * date and the two audit times as timestamps, and the text columns are right-trimmed.
     */
    protected Object createBean(ResultSet rs, boolean forUpdate) throws SQLException
    {
        Auftrag auftrag = new Auftrag();
        
        int index = 0;
        auftrag.setAufnr(SQLUtilities.getInteger(rs, ++index));
        auftrag.setDatum(rs.getDate(++index));
        auftrag.setKunr(SQLUtilities.getInteger(rs, ++index));
        auftrag.setBemerkung(StringUtilities.trimRight(rs.getString(++index)));
        auftrag.setSumme(rs.getBigDecimal(++index));
        auftrag.setAddbearb(StringUtilities.trimRight(rs.getString(++index)));
        auftrag.setAdddatum(rs.getTimestamp(++index));
        auftrag.setModbearb(StringUtilities.trimRight(rs.getString(++index)));
        auftrag.setModdatum(rs.getTimestamp(++index));
                
        return auftrag;
    }

    protected String createInsertString(Object bean, List<Object> args)
    {
        // There are nine placeholders: the key, then the four data values and the four audit
        // values supplied by addValueArgs.
        String  sql = "insert into auftrag ( aufnr, datum, kunr, bemerkung, summe, addbearb, adddatum, modbearb, moddatum ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ? )";

        addKeyArgs(bean, args, true);
        addValueArgs(bean, args, true);

        return sql;
    }
    
    protected String createUpdateString(Object bean, List<Object> args)
    {
        // The key binds last, after all eight value args, to fill the where clause.
        String  sql = "update auftrag set datum = ?, kunr = ?, bemerkung = ?, summe = ?, addbearb = ?, adddatum = ?, modbearb = ?, moddatum = ? where aufnr = ?";

        addValueArgs(bean, args, false);
        addKeyArgs(bean, args, false);

        return sql;
    }
    
    protected String createDeleteString(Object bean, List<Object> args)
    {
        String  sql = "delete from auftrag where aufnr = ?";

        addKeyArgs(bean, args, false);

        return sql;
    }
    
    private void addKeyArgs(Object bean, List<Object> args, boolean forInsert)
    {
        Auftrag auftrag = (Auftrag)bean;
        args.add(auftrag.getAufnr());
    }

    private void addValueArgs(Object bean, List<Object> args, boolean forInsert)
    {
        Auftrag auftrag = (Auftrag)bean;
        args.add(auftrag.getDatum());
        args.add(auftrag.getKunr());
        args.add(StringUtilities.trim(auftrag.getBemerkung(), null));
        args.add(auftrag.getSumme());

        // A new row records the current OS user, lowercased, and the current time as creator, and
        // leaves the modifier fields null. For example, user "Admin" inserting stores addbearb
        // "admin", adddatum now, and null for modbearb and moddatum.
        if (forInsert)
        {
            args.add(System.getProperty("user.name").toLowerCase());
            args.add(new Timestamp(System.currentTimeMillis()));
            args.add(null);
            args.add(null);
        }
        else
        {
            // On update the creator fields are written back from the bean, so they keep what was
            // read. The modifier fields are overwritten with the current user and time, and the
            // bean's own modbearb and moddatum are ignored.
            args.add(StringUtilities.trim(auftrag.getAddbearb(), null));
            args.add(auftrag.getAdddatum());
            args.add(System.getProperty("user.name").toLowerCase());
            args.add(new Timestamp(System.currentTimeMillis()));
        }
    }
}
