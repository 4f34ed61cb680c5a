/*
 * Grows a branching tree recursively in setPoints and stores each branch as a start and end pair.
 * iterate replays branch step_n/2, giving its start on even steps and its end on odd ones. Branch
 * counts mix a per-level base with seeds drawn once in the constructor, so an instance rebuilds
 * the same tree for the same point.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TreeCurve extends Graph {

  int[] seeds = new int[2000];

  float[][] branchStarts = new float[2000][2];
  float[][] branchEnds = new float[2000][2];
  int[] levelCounts = new int[100];
  int nodeCount = 0;

  int depthScale = 0;
  float spread = 0;
  float angleSpread = 0;

  public TreeCurve(int type) {
    super(type);
    name = "Tree";
    subtitle = "樹";
    hint = "";
    note = "";
    nodeCount = 0;
    depthScale = 0;
    spread = 0;
    angleSpread = 0;

    for (int i = 0; i < 2000; i++) {
      seeds[i] = random.nextInt(1000);
    }
  }

  private void growBranch(float fromX, float fromY, float angle, float size, int level) {
    // Caps the tree at 2000 branches, the size of the branch arrays.
    if (nodeCount >= 2000) return;

    branchStarts[nodeCount][0] = fromX;
    branchStarts[nodeCount][1] = fromY;

    float toX = fromX + Trig.cos(3.1415927f * angle) * size;
    float toY = fromY + Trig.sin(3.1415927f * angle) * size;
    branchEnds[nodeCount][0] = toX;
    branchEnds[nodeCount][1] = toY;
    nodeCount++;

    levelCounts[level]++;
    // The seed is picked by level and by how many branches that level has grown so far, wrapping
    // at 2000, and lies in 1000 to 1999.
    int seed = seeds[(level * 50 + levelCounts[level]) % 2000] + 1000;

    // The base is 3 at level 1 down to 0 from level 4. For example, level 1 with seed 1400 and
    // depthScale 500 gives 3 + 2 = 5 branches. The random term is at most 7/level, so from level 8
    // no branches grow and recursion ends.
    int base = (4 - level) >= 0 ? (4 - level) : 0;
    int branches = base + (seed / depthScale) / level;

    for (int i = 0; i < branches; i++) {
      // Children are spaced evenly within ±0.25·angleSpread of the parent angle, in units of π.
      // Each is 0.65 to 0.85 of the parent's length as spread goes from 0 to 1.
      float a = angle + (0.5f * (i + 1) / (branches + 1) - 0.25f) * angleSpread;
      growBranch(toX, toY, a, size * (0.65f + spread * 0.2f), level + 1);
    }
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    if (step_n % 2 == 0) {
      point[0] = branchStarts[step_n / 2][0] * periodX;
      point[1] = branchStarts[step_n / 2][1] * periodY;

    } else {
      point[0] = branchEnds[step_n / 2][0] * periodX;
      point[1] = branchEnds[step_n / 2][1] * periodY;
    }
    grid[0] = step_n / 2;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);

    spread = (points[0][0] + 1.0f) / 2.0f;
    depthScale = (int) (250 + spread * 250);

    float offset = (points[0][1] < 0 ? -0.75f : 0.75f);
    angleSpread = offset + points[0][1];

    nodeCount = 0;
    for (int i = 0; i < 100; i++)
      levelCounts[i] = 0;

    // The trunk starts at (0, 1) with angle -0.5, that is -π/2, and length 0.5, at level 1 so the
    // division by level is defined.
    growBranch(0, 1.0f, -0.5f, 0.5f, 1);

    fixedScale = true;
    scale = nodeCount * 2;
    maxIterations = 75;
  }
}
