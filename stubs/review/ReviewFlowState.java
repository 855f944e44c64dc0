// Stand-in for Play's abstract ReviewInfo (the review task's result type); ReviewInfo holds the data.
package review;

public abstract class ReviewFlowState {
}
