package lorvivik.common.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

public class FunctionGraphViewPart extends ViewPart {

    public FunctionGraphViewPart() {
    }

    @Override
    public void createPartControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        // Two columns: the chart fills the left cell and the control panel sits in the right one.
        container.setLayout(new GridLayout(2, false));
        
        JFreeChart chart = ChartFactory.createXYLineChart("Function", "X", "Y", dataset,
                                                          PlotOrientation.VERTICAL, false, false, false);
        ChartComposite comp = new ChartComposite(container, SWT.NONE, chart, true);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Composite ctrl = new Composite(container, SWT.NONE);
        // Label and field pairs fill the two columns row by row. The filler label takes the label
        // column so the Set button lines up under the fields.
        ctrl.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData();
        // Aligned to the top so the control panel does not centre vertically beside the taller
        // chart.
        gridData.verticalAlignment = GridData.BEGINNING;
        ctrl.setLayoutData(gridData);
        new Label(ctrl, SWT.NONE).setText("A =");
        new Text(ctrl, SWT.BORDER);
        new Label(ctrl, SWT.NONE).setText("B =");
        new Text(ctrl, SWT.BORDER);
        new Label(ctrl, SWT.NONE).setText("C =");
        new Text(ctrl, SWT.BORDER);
        @SuppressWarnings("unused")
        Label filler = new Label(ctrl, SWT.NONE);
        Button submit = new Button(ctrl, SWT.PUSH);
        submit.setText("Set");
    }

    @Override
    public void setFocus() {
    }

    private XYDataset dataset;
    
    private Composite container;
}
