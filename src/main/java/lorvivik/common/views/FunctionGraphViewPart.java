package lorvivik.common.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Plots y = A*x^2 + B*x + C for the A, B and C typed in its fields when Set is pressed.
 */
public class FunctionGraphViewPart extends ViewPart {

    /**
     * The x range plotted, from -X_RANGE to X_RANGE.
     */
    static final double X_RANGE = 10;

    /**
     * Number of steps between the ends of the x range.
     */
    static final int STEPS = 200;

    /**
     * The constructor.
     */
    public FunctionGraphViewPart() {
    }

    /**
     * Builds the chart and the A, B, C fields with the Set button.
     *
     * @param parent the view's composite
     */
    @Override
    public void createPartControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        // Two columns: the chart fills the left cell and the control panel sits in the right one.
        container.setLayout(new GridLayout(2, false));
        
        dataset = new XYSeriesCollection();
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
        aBox = new Text(ctrl, SWT.BORDER);
        new Label(ctrl, SWT.NONE).setText("B =");
        bBox = new Text(ctrl, SWT.BORDER);
        new Label(ctrl, SWT.NONE).setText("C =");
        cBox = new Text(ctrl, SWT.BORDER);
        @SuppressWarnings("unused")
        Label filler = new Label(ctrl, SWT.NONE);
        Button submit = new Button(ctrl, SWT.PUSH);
        submit.setText("Set");
        submit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                plot();
            }
        });
    }

    /**
     * Plots the function the fields name in place of the one shown. A field that is not a number
     * is reported and the chart is left as it was.
     */
    private void plot() {
        double[] abc = new double[3];
        Text[] boxes = { aBox, bBox, cBox };
        String[] names = { "A", "B", "C" };
        for (int i = 0; i < 3; i++) {
            try {
                abc[i] = Double.parseDouble(boxes[i].getText().trim());
            } catch (NumberFormatException e) {
                MessageDialog.openError(getSite().getShell(), "Error", names[i] + " must be a number");
                return;
            }
        }
        XYSeriesCollection data = (XYSeriesCollection) dataset;
        data.removeAllSeries();
        data.addSeries(function(abc[0], abc[1], abc[2]));
    }

    /**
     * Samples y = a*x^2 + b*x + c at STEPS + 1 evenly spaced x from -X_RANGE to X_RANGE.
     *
     * @param a the x^2 coefficient
     * @param b the x coefficient
     * @param c the constant
     * @return the series of (x, y) points
     */
    static XYSeries function(double a, double b, double c) {
        XYSeries series = new XYSeries("y");
        for (int i = 0; i <= STEPS; i++) {
            double x = -X_RANGE + 2 * X_RANGE * i / STEPS;
            series.add(x, a * x * x + b * x + c);
        }
        return series;
    }

    /**
     * Nothing takes the focus.
     */
    @Override
    public void setFocus() {
    }

    private XYDataset dataset;
    
    private Composite container;

    private Text aBox;
    private Text bBox;
    private Text cBox;
}
