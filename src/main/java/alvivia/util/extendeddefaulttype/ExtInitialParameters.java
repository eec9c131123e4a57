/*
 * Holds one simulation's choices: simulation settings, the initial scene once built, the start
 * year, the GUI flag, and the dispenser that numbers new trees.
 */
package alvivia.util.extendeddefaulttype;

import jeeb.lib.util.TicketDispenser;

/**
 * The settings of a simulation: what the user chose before the initial scene is built.
 */
public abstract class ExtInitialParameters {

	private final ExtSimulationSettings simulationSettings = new ExtSimulationSettings();
	/**
	 * One dispenser per settings object, so tree ids are numbered separately for each set of
	 * parameters.
	 */
	private final TicketDispenser treeIdDispenser = new TicketDispenser();
	/**
	 * Null until a subclass builds the initial scene and calls setInitScene.
	 */
	private ExtCompositeStand initScene;
	private int initialDateYr = 2015;
	private boolean guiEnabled;

	public ExtSimulationSettings getSimulationSettings() {return simulationSettings;}

	public abstract ExtConstantInitialParameters getConstantInitialParameters();

	public boolean isStochastic() {return simulationSettings.isStochastic();}

	public ExtCompositeStand getInitScene() {return initScene;}

	protected void setInitScene(ExtCompositeStand initScene) {this.initScene = initScene;}

	public int getInitialDateYr() {return initialDateYr;}

	public boolean isGuiEnabled() {return guiEnabled;}

	public void setGuiEnabled(boolean guiEnabled) {this.guiEnabled = guiEnabled;}

	public TicketDispenser getTreeIdDispenser() {return treeIdDispenser;}

}
