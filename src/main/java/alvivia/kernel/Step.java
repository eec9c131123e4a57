/*
 * Links a scene to its parent step, forming the project tree.
 */
package alvivia.kernel;

/**
 * A node of the project tree: a scene and the step it evolved from (null for the root).
 */
public class Step {

	private final Step father;
	private final GScene scene;

	public Step(Step father, GScene scene) {
		this.father = father;
		this.scene = scene;
		// The back link makes scene.getStep() return this step; scene must not be null.
		scene.setStep(this);
	}

	public Step getFather() {return father;}

	public GScene getScene() {return scene;}

}
