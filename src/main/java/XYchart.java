import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A line chart of samples: GASES charts C2H4, CO2 and O2, STANDARD one series called name. Data
 * reaches the chart on the Swing thread.
 */
public class XYchart extends JPanel {
	public enum CHART_TYPE { STANDARD, GASES }

	public XYSeriesCollection dataset = new XYSeriesCollection();
	public JFreeChart chart;
	// x value of the next sample
	public int sample = 0;

	public XYchart(CHART_TYPE type, String name) {
		super(new BorderLayout());
		if (type == CHART_TYPE.GASES) {
			dataset.addSeries(new XYSeries("C2H4"));
			dataset.addSeries(new XYSeries("CO2"));
			dataset.addSeries(new XYSeries("O2"));
		} else {
			dataset.addSeries(new XYSeries(name));
		}
		chart = ChartFactory.createXYLineChart(name, "Sample", null, dataset);
		add(new ChartPanel(chart), BorderLayout.CENTER);
	}

	/**
	 * Adds value i to series i at the next sample.
	 */
	public void appendDataset(final float[] values) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Values beyond the series count are dropped. Series past the end of a short array
				// get no point at this sample.
				for (int i = 0; i < values.length && i < dataset.getSeriesCount(); i++) {
					dataset.getSeries(i).add(sample, values[i]);
				}
				// One step per call, so all series of one call share a single x value.
				sample++;
			}
		});
	}

	/**
	 * Adds a series called name, once.
	 */
	public void addNewSeries(final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dataset.getSeriesIndex(name) < 0) {
					dataset.addSeries(new XYSeries(name));
				}
			}
		});
	}

	/**
	 * Adds values[0] to the series called name at the next sample, creating the series if needed.
	 */
	public void appendDataset(final float[] values, final String name) {
		// Both runnables queue on the Swing thread in order, so the series exists before the add
		// below runs.
		addNewSeries(name);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This form shares the sample counter with the array form, so x keeps rising
				// across both kinds of call.
				dataset.getSeries(name).add(sample++, values[0]);
			}
		});
	}
}
