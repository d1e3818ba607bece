/*
 * Re-reads a single artikel row by the artnr of an Artikel work bean and returns it as an
 * ArtikelHit. The hit has the same five columns, in the same positions, as the hits of
 * ArtikelQueryAdapter, so a reloaded row has the same shape as a search result.
 */
package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.demo.domain.ArtikelHit;
import de.dortaren.sf.framework.data.AbstractSQLRefetchAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ArtikelRefetchAdapter extends AbstractSQLRefetchAdapter
{
    public ArtikelRefetchAdapter(Object connection)
    {
        super(connection);
    }
    
    protected String createSqlString(Object workBean, List<Object> args)
    {
        String  sql = "select"
            + " artikel.artnr,"
            + " artikel.gruppe,"
            + " artikel.bezeichnung,"
            + " artikel.preis,"
            + " artikel.istbestand"
            + " from artikel"
            + " where artikel.artnr = ?";

         // The work bean must be an Artikel, or this cast throws a ClassCastException. Its artnr
         // is the single bind value.
         Artikel artikel = (Artikel)workBean;

        args.add(artikel.getArtnr());

        return sql;
    }
    
    /**
     * The five columns are read by 1-based position in the order of the select list.
     */
    protected Object createHitBean(ResultSet rs) throws SQLException
    {
        ArtikelHit artikelHit = new ArtikelHit();
        int index = 0;

        artikelHit.setArtnr(SQLUtilities.getInteger(rs, ++index));
        artikelHit.setGruppe(StringUtilities.trimRight(rs.getString(++index)));
        artikelHit.setBezeichnung(StringUtilities.trimRight(rs.getString(++index)));
        artikelHit.setPreis(rs.getBigDecimal(++index));
        artikelHit.setIstbestand(SQLUtilities.getInteger(rs, ++index));
        
        return artikelHit;
    }
    
}
