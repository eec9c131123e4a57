/*
 * Holds a scene's date, its flags, and the step that owns it; the step link is set only by code in
 * this package.
 */
package alvivia.kernel;

/**
 * A scene of the simulation: the state of the stand at a date, held by a step of the project.
 */
public abstract class GScene {

	private int date;
	private Step step;
	private boolean initialScene;
	private boolean interventionResult;

	public int getDate() {return date;}

	public void setDate(int date) {this.date = date;}

	public Step getStep() {return step;}

	/**
	 * Package-private: Step's constructor calls it, so a scene gets its step by being wrapped in
	 * one.
	 */
	void setStep(Step step) {this.step = step;}

	public boolean isInitialScene() {return initialScene;}

	public void setInitialScene(boolean initialScene) {this.initialScene = initialScene;}

	/**
	 * True when the scene results from an intervention (a cut).
	 */
	public boolean isInterventionResult() {return interventionResult;}

	public void setInterventionResult(boolean interventionResult) {this.interventionResult = interventionResult;}

}
