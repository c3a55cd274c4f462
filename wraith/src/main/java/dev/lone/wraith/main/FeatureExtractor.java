/*
 * Base class for feature extractors of a fixed dimension. Subclasses implement compute, and the
 * class supplies static helpers for sampled series (raw Lists of Doubles), vector arithmetic on
 * double arrays, min-max normalisation of a dataset, rounding and activation functions. mean and
 * variance divide by the list size, so an empty list gives NaN. meanAndVariance and median check
 * for that case first.
 */
package dev.lone.wraith.main;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

public abstract class FeatureExtractor
{
	/**
	 * Set once at construction and never compared with the length of compute's result.
	 */
	public int dimensions;
	
	public FeatureExtractor(int dimensions) {
		this.dimensions = dimensions;
	}
	
	/**
	 * Computes the feature values for the given input.
	 */
	public abstract double[] compute(CheckInput dataPoint);
	
	
	/**
	 * {mean, variance} of one sampled series, or {0, 0} when it is empty, so a series that a sampler does not fill
	 * gives no NaN feature.
	 */
	protected static double[] meanAndVariance(List series)
	{
		if (series.isEmpty())
			return new double[] {0D, 0D};
		List<Double> values = toDoubleList(series);
		return new double[] {mean(values), variance(values)};
	}
	
	/**
	 * The middle value of one sampled series (the mean of the two middle ones for an even count), or 0 when it is
	 * empty. Unlike the mean, one move timed far off (a late tick and the quick one after it) does not shift it.
	 */
	protected static double median(List series)
	{
		if (series.isEmpty())
			return 0D;
		List<Double> values = new ArrayList<>(toDoubleList(series));
		Collections.sort(values);
		int middle = values.size() / 2;
		return values.size() % 2 == 1 ? values.get(middle) : (values.get(middle - 1) + values.get(middle)) / 2D;
	}
	
	public static List diff(List input)
	{
		List output = new ArrayList();
		// For n elements the result holds n-1 successive differences; for example, [1, 4, 6] gives
		// [3, 2]. Zero or one element gives two zeros instead of an empty list, so the mean and
		// variance of the result stay 0 rather than NaN.
		if (input.size() <= 1)
		{
			output.add(0.0);
			output.add(0.0);
			return output;
		}
		for(int i = 1; i <= input.size() - 1; i++)
		{
			output.add((Double) input.get(i) - (Double) input.get(i - 1));
		}
		return output;
	}
	
	public static List toDoubleList(List input)
	{
		// Each element must be a Double; the cast unboxes it and throws ClassCastException for any
		// other type.
		return (List) input.stream().map(o -> (double) o).collect(Collectors.toList());
	}
	
	public static double mean(List<Double> input)
	{
		return input.stream().mapToDouble(i -> i).sum() / input.size();
	}
	
	public static double variance(List<Double> input)
	{
		// This is the population variance, which divides by n. For example, [1, 3] has mean 2 and
		// variance (1 + 1) / 2 = 1.
		double mean = mean(input);
		double variance = 0;
		
		for (Double d : input)
		{
			variance += Math.pow(d - mean, 2);
		}
		
		variance /= input.size();
		return variance;
	}
	
	public double softmax(List<Double> input)
	{
		// Inputs large enough to overflow exp make sum infinite and the result NaN. For example,
		// [0, 0] gives 0.5.
		double sum = input.stream().mapToDouble(Math::exp).sum();
		// The share of the last value among all of them.
		return Math.exp(input.get(input.size() - 1)) / sum;
	}
	
	public static double euclidean(double[] a, double[] b)
	{
		// For example, [0, 0] and [3, 4] are at distance 5.
		checkSameSize("Vectors have different size", a, b);
		double sum = 0D;
		
		for(int i = 0 ; i < a.length ; i++)
		{
			sum += (a[i] - b[i]) * (a[i] - b[i]);
		}
		
		return Math.sqrt(sum);
	}
	
	public static List toList(double[] a)
	{
		// The list is backed by an array of boxes, so its size is fixed and add or remove throws.
		return Arrays.asList(ArrayUtils.toObject(a));
	}
	
	public static double[] toDoubleArray(List<Double> input)
	{
		return input.stream().mapToDouble(d -> d).toArray();
	}
	
	public static double[] randomArray(int size)
	{
		double[] random = new double[size];
		// Fills the array with uniform values in [0, 1).
		mapInPlace(random, i -> ThreadLocalRandom.current().nextDouble());
		
		return random;
	}
	
	public static void mapInPlace(double[] array, Function function)
	{
		for(int i = 0 ; i <= array.length - 1 ; i++)
		{
			// The function receives the boxed current value and must return a Double.
			array[i] = (double) function.apply(array[i]);
		}
	}
	
	public static double[] add(double[] a, double[] b)
	{
		checkSameSize("Two vectors need to have exact the same dimension", a, b);
		
		double[] result = new double[a.length];
		for(int i = 0 ; i <= a.length - 1 ; i++)
		{
			result[i] = a[i] + b[i];
		}
		return result;
	}
	
	public static double[] subtract(double[] a, double[] b)
	{
		checkSameSize("Two vectors need to have exact the same dimension", a, b);
		
		return add(a, negate(b));
	}
	
	public static double[] negate(double[] a)
	{
		return multiply(a, -1d);
	}
	
	public static double[] multiply(double[] a, double scalar)
	{
		// The input is cloned, so the caller's array is left unchanged.
		double[] result = a.clone();
		
		mapInPlace(result, value -> (double) value * scalar);
		
		return result;
	}
	
	public static double[][] normalize(List<DataPoint> dataset)
	{
		// The rows are scaled in place, and DataPoint copies that share these arrays change as
		// well. Every row must be as long as the first row. An empty dataset passes this check and
		// then fails at get(0). The returned {min, max} for each column lets later values be
		// scaled the same way with minMaxScale.
		checkSameSize("Dataset size is wrong, check if you made mistakes in copy pasting", dataset.stream().map(d -> d.getValues()).toArray(double[][]::new));
		
		int features = dataset.get(0).getValues().length;
		
		double[][] normalizationvalues = new double[features][2];
		
		for(int i = 0 ; i <= features - 1 ; i++)
		{
			int finalI = i;
			// For example, for a column [2, 4, 6], min is 2 and max is 6, so 4 becomes 0.5.
			double min = (double) Collections.min(dataset.stream().map(d -> d.getValues()[finalI]).collect(Collectors.toList()));
			double max = (double) Collections.max(dataset.stream().map(d -> d.getValues()[finalI]).collect(Collectors.toList()));
			
			normalizationvalues[i] = new double[] {min, max};
			
			for(int j = 0 ; j <= dataset.size() - 1 ; j++)
			{
				double value = dataset.get(j).getValues()[i];
				dataset.get(j).setValue(i, minMaxScale(value, min, max));
			}
		}
		
		return normalizationvalues;
	}
	
	public static double minMaxScale(double v, double min, double max)
	{
		// A constant column gives 0/0, which is mapped to 0. A v that differs from min while max
		// equals min still yields an infinity, because only NaN is caught.
		if(Double.isNaN((v - min) / (max - min)))
			return 0D;
		
		return (v - min) / (max - min);
	}
	
	public static double roundTo(double value, int digits, RoundingMode roundingMode)
	{
		// digits counts significant digits, not decimal places: roundTo(1234.5, 2, HALF_UP) gives
		// 1200.0, and digits 0 means unlimited precision, which leaves the value unchanged.
		return (BigDecimal.valueOf(value).round(new MathContext(digits, roundingMode)).doubleValue());
	}
	
	
	private static void checkSameSize(String errorMessage, double[]... arrays)
	{
		// Every array is compared with the first one. Zero arrays pass the check.
		for(int i = 0 ; i <= arrays.length - 1 ; i++)
		{
			if(arrays[0].length != arrays[i].length)
				throw new IllegalArgumentException(errorMessage);
		}
	}
	
	@Deprecated
	public static double sigmoid(double x)
	{
		// For example, sigmoid(0) is 0.5.
		return 1d / (1d + Math.pow(Math.E, -1D * x));
	}
	
	public static List sigmoidList(List<Double> x)
	{
		List output = new ArrayList();
		for (Double aDouble : x)
		{
			output.add(sigmoid(aDouble));
		}
		return output;
	}
	
	@Deprecated
	public static double[] sigmoidArray(double[] array)
	{
		double[] result = new double[array.length];
		
		for (int i = 0; i < array.length; i++)
		{
			result[i] = sigmoid(array[i]);
		}
		
		return result;
	}
	
	public static double[] leakyReluArray(double[] array)
	{
		double[] result = new double[array.length];
		
		for(int i = 0 ; i < array.length ; i++)
		{
			result[i] = leakyRelu(array[i]);
		}
		
		return result;
	}
	
	public static double leakyRelu(double value)
	{
		// Negative values are scaled by 0.01 (for example, -2 becomes -0.02), and positive values
		// pass through unchanged.
		return Math.max(value, value * 0.01d);
	}
	
	public static double gelu(double x)
	{
		// This is the tanh approximation of GELU; gelu(0) is 0.
		return 0.5d * x * (1d + Math.tanh(x * 0.7978845608 * (1d + 0.044715 * x * x)));
	}

	
	
}
