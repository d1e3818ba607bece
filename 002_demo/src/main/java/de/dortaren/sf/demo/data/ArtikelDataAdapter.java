/*
 * Maps the artikel table to Artikel beans for a data adapter framework: it builds parameterized
 * SQL for select, insert, update and delete, fills the argument list the caller passes in, and
 * turns a result row back into a bean. Each create...String method appends its bind values to args
 * in exactly the order of the ? placeholders in the string it returns, so the two must change
 * together. Label arrays for the key and value columns are built from the resource provider on
 * first use and kept in static fields. keyData and valueData return bean values in the same order
 * as those labels.
 */
package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.demo.domain.ArtikelHit;
import de.dortaren.sf.framework.data.AbstractSQLDataAdapter;
import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Component to select, read, modify and delete a bean.
 *
 * See {@link AbstractSQLDataAdapter} for description
 * of methods to be implemented.
 */
public class ArtikelDataAdapter extends AbstractSQLDataAdapter
{
    /**
     * These are cached in static fields, so every instance shares the labels fetched through
     * whichever instance's environment asks first. They stay null until then.
     */
    private static String       beanName;
    private static String[]     keyNames;
    private static String[]     valueNames;
    
    public ArtikelDataAdapter(DataEnvironment env)
    {
        super(env);
    }
    
    protected String beanName()
    {
        if (beanName == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            beanName = i18n.getString("artikel.label");
        }
        return beanName;
    }

    protected String[] keyNames()
    {
        if (keyNames == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            keyNames = new String[] { i18n.getString("artikel.artnrLabel") };
        }
        return keyNames;
    }
    
    protected String[] valueNames()
    {
        if (valueNames == null)
        {
            ResourceProvider i18n = getEnv().getResourceProvider();
            // The six labels must stay in the same order as the six values returned by valueData,
            // position by position.
            valueNames = new String[] { i18n.getString("artikel.gruppeLabel"),
                                        i18n.getString("artikel.bezeichnungLabel"),
                                        i18n.getString("artikel.preisLabel"),
                                        i18n.getString("artikel.istbestandLabel"),
                                        i18n.getString("artikel.sollbestandLabel"),
                                        i18n.getString("artikel.autobestellLabel")
                                      };
        }
        return valueNames;
    }
    
    protected Object[] keyData(Object bean)
    {
        Artikel artikel = (Artikel)bean;
        return new Object[] { artikel.getArtnr() };
    }
    
    protected Object[] valueData(Object bean)
    {
        Artikel artikel = (Artikel)bean;
        return new Object[] { artikel.getGruppe(),
                              artikel.getBezeichnung(),
                              artikel.getPreis(),
                              artikel.getIstbestand(),
                              artikel.getSollbestand(),
                              artikel.getAutobestell()
                            };
    }

    /**
     * This is a shallow field copy: the new bean gets the same references for all seven properties
     * of the old one.
     */
    protected Object copyKeyAndValue(Object oldBean)
    {
        Artikel oldArtikel  = (Artikel)oldBean;
        Artikel newArtikel = new Artikel();
        newArtikel.setArtnr(oldArtikel.getArtnr());
        newArtikel.setGruppe(oldArtikel.getGruppe());
        newArtikel.setBezeichnung(oldArtikel.getBezeichnung());
        newArtikel.setPreis(oldArtikel.getPreis());
        newArtikel.setIstbestand(oldArtikel.getIstbestand());
        newArtikel.setSollbestand(oldArtikel.getSollbestand());
        newArtikel.setAutobestell(oldArtikel.getAutobestell());

        return newArtikel;
    }

    /**
     * A full Artikel selects by its own key and an ArtikelHit by its artnr; both produce the same
     * where clause and one argument. For example, an ArtikelHit with artnr 42 and forUpdate true
     * gives "... from artikel where artnr = ? for update" with args [42]. An Artikel passed with
     * beanType PARENT_BEAN, or a bean of any other class, reaches the ClassCastException.
     */
    protected String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate)
    {
        StringBuilder   buf = new StringBuilder("select artnr, gruppe, bezeichnung, preis, istbestand, sollbestand, autobestell from artikel");

        final String    whereCondition = " where artnr = ?";

        // PARENT_BEAN: look up the main entry by a related hit bean
        if (bean instanceof Artikel && beanType != PARENT_BEAN)
        {
            buf.append(whereCondition);
            addKeyArgs(bean, args, false);
        }
        else if (bean instanceof ArtikelHit)
        {
            ArtikelHit artikelHit = (ArtikelHit)bean;
            buf.append(whereCondition);
            args.add(artikelHit.getArtnr());
        }
        else
        {
            throw new ClassCastException("unexpected bean class");
        }

        // This lets the caller lock the selected row until its transaction ends, where the
        // database supports select ... for update.
        if (forUpdate)
            buf.append(" for update");

        return buf.toString();
    }
    
    /**
     * Columns are read by 1-based position, so the ++index sequence must follow the column order
     * of the select list in createSelectString. Strings are right-trimmed to drop trailing blanks.
     */
    protected Object createBean(ResultSet rs, boolean forUpdate) throws SQLException
    {
        Artikel artikel = new Artikel();
        
        int index = 0;
        artikel.setArtnr(SQLUtilities.getInteger(rs, ++index));
        artikel.setGruppe(StringUtilities.trimRight(rs.getString(++index)));
        artikel.setBezeichnung(StringUtilities.trimRight(rs.getString(++index)));
        artikel.setPreis(rs.getBigDecimal(++index));
        artikel.setIstbestand(SQLUtilities.getInteger(rs, ++index));
        artikel.setSollbestand(SQLUtilities.getInteger(rs, ++index));
        artikel.setAutobestell(SQLUtilities.getBoolean(rs, ++index));
                
        return artikel;
    }
    
    protected String createInsertString(Object bean, List<Object> args)
    {
        // The key comes first and then the six values, matching the column list and its seven
        // placeholders.
        String  sql = "insert into artikel ( artnr, gruppe, bezeichnung, preis, istbestand, sollbestand, autobestell ) values ( ?, ?, ?, ?, ?, ?, ? )";

        addKeyArgs(bean, args, true);
        addValueArgs(bean, args, true);

        return sql;
    }
    
    protected String createUpdateString(Object bean, List<Object> args)
    {
        // The where key comes last in this statement, so the value args are added before the key
        // args.
        String  sql = "update artikel set gruppe = ?, bezeichnung = ?, preis = ?, istbestand = ?, sollbestand = ?, autobestell = ? where artnr = ?";

        addValueArgs(bean, args, false);
        addKeyArgs(bean, args, false);

        return sql;
    }
    
    protected String createDeleteString(Object bean, List<Object> args)
    {
        String  sql = "delete from artikel where artnr = ?";

        addKeyArgs(bean, args, false);

        return sql;
    }
    
    private void addKeyArgs(Object bean, List<Object> args, boolean forInsert)
    {
        Artikel artikel = (Artikel)bean;
        args.add(artikel.getArtnr());
    }

    private void addValueArgs(Object bean, List<Object> args, boolean forInsert)
    {
        Artikel artikel = (Artikel)bean;
        // Text fields are passed through StringUtilities.trim before binding; the other values are
        // bound as the bean holds them, including null.
        args.add(StringUtilities.trim(artikel.getGruppe(), null));
        args.add(StringUtilities.trim(artikel.getBezeichnung(), null));
        args.add(artikel.getPreis());
        args.add(artikel.getIstbestand());
        args.add(artikel.getSollbestand());
        args.add(artikel.getAutobestell());
    }
    
}
