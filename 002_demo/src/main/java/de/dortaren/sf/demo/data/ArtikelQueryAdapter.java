/*
 * Builds the search query over the artikel table from an optional ArtikelSearch and turns each
 * result row into an ArtikelHit holding five of the columns. Each search field that is set adds
 * one condition and one bind value, kept in step so the nth ? matches the nth entry in args.
 * Results are always ordered by artnr.
 */
package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.ArtikelHit;
import de.dortaren.sf.demo.domain.ArtikelSearch;
import de.dortaren.sf.framework.data.AbstractSQLQueryAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ArtikelQueryAdapter extends AbstractSQLQueryAdapter
{
    public ArtikelQueryAdapter(Object connection)
    {
        super(connection);
    }
    
    protected String createSqlString(Object searchBean, List<Object> args)
    {
        ArtikelSearch    artikelSearch;
        // This holds " where " until the first condition is added and " and " after it, so
        // conditions chain correctly in any combination. For example, artnr 7 and gruppe "A" give
        // "... from artikel where artikel.artnr = ? and artikel.gruppe like ? order by
        // artikel.artnr" with args [7, "A%"].
        String      whereOrAnd = " where ";
        StringBuilder   buf = new StringBuilder(
            "select"
            + " artikel.artnr,"
            + " artikel.gruppe,"
            + " artikel.bezeichnung,"
            + " artikel.preis,"
            + " artikel.istbestand"
            + " from artikel" );

        // With a null search bean no condition is added, and all rows are listed.
        if (searchBean != null)
        {
            artikelSearch = (ArtikelSearch)searchBean;

            if (artikelSearch.getArtnr() != null)
            {
                args.add(artikelSearch.getArtnr());
                buf.append(whereOrAnd)
                    .append("artikel.artnr = ?");
                whereOrAnd = " and ";
            }
            
            // Null or blank text fields are skipped. Others become prefix matches by appending %,
            // and any % or _ typed by the user also acts as a LIKE wildcard.
            if (!StringUtilities.isNullOrWhite(artikelSearch.getGruppe()))
            {
                args.add(artikelSearch.getGruppe() + "%");
                buf.append(whereOrAnd)
                    .append("artikel.gruppe like ?");
                whereOrAnd = " and ";
            }
            
            if (!StringUtilities.isNullOrWhite(artikelSearch.getBezeichnung()))
            {
                args.add(artikelSearch.getBezeichnung() + "%");
                buf.append(whereOrAnd)
                    .append("artikel.bezeichnung like ?");
                whereOrAnd = " and ";
            }
            
            if (artikelSearch.getAutobestell() != null)
            {
                args.add(artikelSearch.getAutobestell());
                buf.append(whereOrAnd)
                    .append("artikel.autobestell = ?");
                whereOrAnd = " and ";
            }
        }
        

        buf.append(" order by artikel.artnr");

        return buf.toString();
    }

    /**
     * Column positions must follow the select list built in createSqlString.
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
