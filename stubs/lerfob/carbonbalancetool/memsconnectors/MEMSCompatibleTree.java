/*
 * Stand-in for lerfob's MEMS soil model connector: a tree that gives its litter inputs.
 */
package lerfob.carbonbalancetool.memsconnectors;

public interface MEMSCompatibleTree {
}
