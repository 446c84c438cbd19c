// Stand-in for the graph-layout library edu.calvevio.ikcap.KP (no registry serves it): drawing surface type.
package edu.calvevio.ikcap.KP.graphics;

/**
 * Drawing surface a display may offer for painting the graph. The layouts draw nothing, so it
 * declares no operations.
 */
public interface IGraphics {
}
