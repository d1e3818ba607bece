/*
 * Status bar of two side-by-side labels that shows the selo model's query manager state. A
 * listener on the model's state object refreshes the first label whenever "queryManagerState"
 * changes, looking up the state key in the resource provider. The second label keeps its initial
 * blank text.
 */
package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.SeloModel;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class SeloStatusBar
    extends JPanel {

    private SeloModel seloModel;

    private ResourceProvider i18n;


    private JLabel statusLabel1;

    private JLabel statusLabel2;


    public SeloStatusBar(SeloModel seloModel, ResourceProvider i18n) {

        super(new GridLayout(1, 2));

        this.seloModel = seloModel;
        this.i18n = i18n;

        // A single space gives the label a text line's height before any status arrives.
        this.statusLabel1 = new JLabel(" ");  
        statusLabel1.setBorder(new EtchedBorder(EtchedBorder.RAISED));

        this.statusLabel2 = new JLabel(" ");  
        statusLabel2.setBorder(new EtchedBorder(EtchedBorder.RAISED));

        add(statusLabel1);
        add(statusLabel2);

        seloModel.getStateModel().addPropertyChangeListener(
            new StateChangeHandler());

        // Shows the current state at once, because the listener reports only later changes.
        updateQueryInfo();
    }


    private class StateChangeHandler
    implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if ("queryManagerState".equals(propertyName)) {  
                updateQueryInfo();
            }
        }
    }

    private void updateQueryInfo() {
        // The state value is a resource key, so the label shows the localized text rather than the
        // key itself.
        String key = seloModel.getStateModel().getQueryManagerStateKey();
        statusLabel1.setText(i18n.getString(key));
    }

}
