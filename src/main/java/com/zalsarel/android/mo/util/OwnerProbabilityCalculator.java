package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.common.Candidate;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.HistoryDataPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Owner probability calculator
 * 
 */
public class OwnerProbabilityCalculator {
    
    /**
     * Owner probability threshold: measurement point with probability
     * over this threshold should be considered as clear owner
     */
    public static final double CLEAR_OWNER_PROBABILITY_THRESHOLD = 0.80;
    
    /**
     * Possible owner probability threshold: candidates with probability
     * over this threshold are considered possible owners
     */
    public static final double POSSIBLE_OWNER_PROBABILITY_THRESHOLD = 0.50;
    
    /**
     * If there is more than 1 candidate, the winner's probability must exceed
     * the second candidate's by at least this threshold to be accepted as owner.
     */
    public static final double WINNER_PROBABILITY_DIFF_THRESHOLD = 0.30;
    
    /**
     * Days we use the history data for owner assignment
     */
    public static final int MAX_HISTORY_DAYS = 90;
    
    /**
     * Relative value difference at which the owner probability drops to zero
     */
    private static final double VALUE_DIFFERENCE_ALLOWED = 0.10;
    
    /**
     * Upper bound of the owner probability calculated from a single data point.
     */
    private static final double MAX_PROBABILITY_WITH_SINGLE_POINT = 0.90;
    
    /**
     * Maximum gap in second between two possible measurements that belong to the same
     * measurement
     */
    private static final double MAX_MEASUREMENT_GAP_SECONDS = 10.0;
    
    /**
     * Calculate the owner probability and fill them in the dataPoints list
     * 
     * @param dataPoints
     *            All data point within certain time period
     * @param candidateHistory
     *            Historical data points of all candidates, grouped by user
     * @param currentTime
     *            The current time in milliseconds, used for weighted average
     *            calculation
     */
    public static void calculateProbability(List<HistoryDataPoint> dataPoints,
            Map<Entity, List<DataPoint>> candidateHistory, long currentTime) {
        // If either input is empty, the method returns before anything is written, so the data
        // points keep whatever candidate lists they already had.
        int nCandidate = candidateHistory.size();
        if (nCandidate == 0) {
            return;
        }
        int nDataPoint = dataPoints.size();
        if (nDataPoint == 0) {
            return;
        }
        
        // Sort data points by time
        Collections.sort(dataPoints, new Comparator<HistoryDataPoint>() {

            // Equal times are ordered by type ordinal, so the order of same-time points is fixed.
            // The merge step below only compares neighbours.
            @Override
            public int compare(HistoryDataPoint d1, HistoryDataPoint d2) {
                long diff = d1.getTime() - d2.getTime();
                if (diff < 0) {
                    return -1;
                }
                if (diff > 0) {
                    return 1;
                }
                diff = d1.getType().ordinal() - d2.getType().ordinal();
                if (diff < 0) {
                    return -1;
                }
                return (diff > 0) ? 1 : 0;
            }
        });
        
        // These three lists share one index per candidate, taken from a single pass over the map.
        // Probability lists later use the same index.
        List<Entity> candidates = new ArrayList<Entity>(nCandidate);
        List<Double> expectedWeights = new ArrayList<Double>(nCandidate);
        List<Double> expectedImpedance = new ArrayList<Double>(nCandidate);
        for (Map.Entry<Entity, List<DataPoint>> entry : candidateHistory.entrySet()) {
            candidates.add(entry.getKey());
            // use the weighted average as expected value
            expectedWeights.add(Double.valueOf(expectedValue(entry.getValue(),
                    DataPoint.DataPointType.WEIGHT, currentTime)));
            expectedImpedance.add(Double.valueOf(expectedValue(entry.getValue(),
                    DataPoint.DataPointType.IMPEDANCE50K, currentTime)));
        }
        
        // calculate the ownership probability of each data point for each
        // candidate
        List<List<Double>> probabilities = new ArrayList<List<Double>>(nDataPoint);
        for (HistoryDataPoint dp : dataPoints) {
            List<Double> probs = new ArrayList<Double>(nCandidate);
            for (int i = 0; i < nCandidate; i++) {
                // A missing or non-positive reading gives probability 0 for every candidate.
                if (Double.isNaN(dp.getValue()) || dp.getValue() <= 0) {
                    probs.add(Double.valueOf(0));
                    continue;
                }
                double expectedValue = Double.NaN;
                // Any type other than WEIGHT or IMPEDANCE50K keeps NaN here and so scores 0.
                switch (dp.getType()) {
                    case WEIGHT:
                        expectedValue = expectedWeights.get(i);
                        break;
                    case IMPEDANCE50K:
                        expectedValue = expectedImpedance.get(i);
                        break;
                }
                if (Double.isNaN(expectedValue) || expectedValue == 0) {
                    probs.add(Double.valueOf(0));
                }
                else {
                    // calculate probability, restricted to the single point maximum
                    double value = Math.max(0, MAX_PROBABILITY_WITH_SINGLE_POINT
                            * (1 - Math.abs(dp.getValue() - expectedValue)
                            / expectedValue / VALUE_DIFFERENCE_ALLOWED));
                    probs.add(Double.valueOf(value));
                }
            }
            probabilities.add(probs);
        }
        
        // merge probabilities that belong to the same measurement
        for (int i = 0; i + 1 < nDataPoint;) {
            HistoryDataPoint d1 = dataPoints.get(i);
            HistoryDataPoint d2 = dataPoints.get(i + 1);
            if (mayBeSameMeasurement(d1, d2)) {
                // merge the data
                List<Double> probs1 = probabilities.get(i);
                List<Double> probs2 = probabilities.get(i + 1);
                for (int j = 0; j < nCandidate; j++) {
                    // p(A or B) = 1 - (1 - p(A))*(1 - p(B))
                    double prob = 1 - (1 - probs1.get(j)) * (1 - probs2.get(j));
                    probs1.set(j, prob);
                    probs2.set(j, prob);
                }
                i += 2;
            }
            else {
                i += 1;
            }
        }
        
        // sort the probabilities and set them to data point
        for (int i = 0; i < nDataPoint; i++) {
            List<Double> probs = probabilities.get(i);
            // This list replaces any earlier candidate list on the data point.
            List<Candidate> candProbs = new ArrayList<Candidate>();
            for (int j = 0; j < nCandidate; j++) {
                candProbs.add(new Candidate(candidates.get(j), probs.get(j).floatValue()));
            }
            
            // sort from high to low
            Collections.sort(candProbs, new Comparator<Candidate>() {
                
                // The order is descending. Collections.sort is stable, so candidates with equal
                // probability keep the map's iteration order.
                @Override
                public int compare(Candidate c1, Candidate c2) {
                    float diff = c1.getProbability() - c2.getProbability();
                    return diff < 0 ? 1 : (diff > 0 ? -1 : 0);
                }
            });
            
            dataPoints.get(i).setCandidates(candProbs);
        }
    }
    
    /**
     * Returns the top candidate only if it is at least 0.80 and leads the runner-up by at least
     * 0.30, else null. A null or empty list gives null.
     */
    public static Candidate hasClearOwner(HistoryDataPoint dataPoint) {
        List<Candidate> candidates = dataPoint.getCandidates();
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        Candidate c1 = candidates.get(0);
        if (c1.getProbability() < CLEAR_OWNER_PROBABILITY_THRESHOLD) {
            return null;
        }
        if (candidates.size() > 1) {
            Candidate c2 = candidates.get(1);
            if ((c1.getProbability() - c2.getProbability()) < WINNER_PROBABILITY_DIFF_THRESHOLD) {
                // winner probability is not higher enough than c2
                return null;
            }
        }
        return c1;
    }
    
    /**
     * This relies on candidate lists sorted from high to low, as calculateProbability leaves them.
     * Every point must have a non-null list.
     */
    public static List<HistoryDataPoint> filterDataPointsWithPossibleOwner(
            List<HistoryDataPoint> input, Entity candidate) {
        List<HistoryDataPoint> output = new ArrayList<HistoryDataPoint>();
        for (HistoryDataPoint dp : input) {
            List<Candidate> candidates = dp.getCandidates();
            if (candidates.isEmpty()) {
                // no candidate so far
                continue;
            }
            // The top candidate is kept whatever its probability.
            Candidate c1 = candidates.get(0);
            if (candidate.getId().equals(c1.getUser().getId())) {
                // the top candidate is the user
                output.add(dp);
                continue;
            }
            for (Candidate c : candidates) {
                // Stops at the first candidate below 0.50, since every later one is lower.
                if (!(c.getProbability() < POSSIBLE_OWNER_PROBABILITY_THRESHOLD)) {
                    if (candidate.getId().equals(c.getUser().getId())) {
                        // the candidate is a possible owner of this measurement
                        output.add(dp);
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
        return output;
    }
    
    /**
     * Check if two data points may belong to the same measurement
     * 
     * @param d1
     *            data point 1
     * @param d2
     *            data point 2
     * @return true if d1 and d2 may belong to the same measurement
     */
    private static boolean mayBeSameMeasurement(HistoryDataPoint d1, HistoryDataPoint d2) {
        // Only a weight/impedance pair can merge, and only if the two are at most 10 s (10000 ms)
        // apart.
        if (d1.getType() == d2.getType()) {
            // two data points with the same type
            return false;
        }
        return (Math.abs(d2.getTime() - d1.getTime()) <= MAX_MEASUREMENT_GAP_SECONDS * 1000);
    }
    
    /**
     * Calculate the weighted average of a specified type of data points as the
     * expected value. The newer the data point, the higher is the weight.
     * 
     * @param history
     *            The history data points
     * @param type
     *            The query data type
     * @param currentTime
     *            Current time in milliseconds as the basis of weight
     *            calculation
     * @return the expected value
     */
    protected static double expectedValue(List<DataPoint> history, DataPoint.DataPointType type,
            long currentTime) {
        // Each point's weight is 90 minus the whole days elapsed. A point from today weighs 90,
        // one 89 days old weighs 1, and older ones are skipped. Points later than currentTime are
        // ignored. With no usable points the result is NaN.
        double sum = 0;
        int weightSum = 0;
        for (DataPoint dp : history) {
            if (type.equals(dp.getType())) {
                if (currentTime < dp.getTime()) {
                    // should not happen
                    continue;
                }
                // Integer division rounds down to whole days, so a point 47 hours old counts as 1
                // day.
                long passedDays = (currentTime - dp.getTime()) / TimeUnit.DAYS.toMillis(1);
                long weight = (MAX_HISTORY_DAYS - passedDays);
                if (weight <= 0) {
                    continue;
                }
                sum += weight * dp.getValue();
                weightSum += weight;
            }
        }
        return (weightSum == 0) ? Double.NaN : sum / weightSum;
    }
}
