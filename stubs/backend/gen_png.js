// Stand-in backend for the app's Parse server and content host: writes the placeholder images
// that the seeded JSON files name (one solid colour each, a colour family per kind) into ./img,
// served under /img. Only node's zlib. Usage: node gen_png.js [outDir]
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');

// name: [width, height, [r, g, b]]
const IMAGES = {
  // more-apps icons (refCodes 1460, 1461, 1462): blues
  'app_1.png': [64, 64, [25, 118, 210]],
  'app_2.png': [64, 64, [2, 136, 209]],
  'app_3.png': [64, 64, [48, 63, 159]],
  'app_4.png': [64, 64, [0, 151, 167]],
  // backgrounds of categories 1196 and 1197: greens
  'bg_1196_1.png': [120, 160, [56, 142, 60]],
  'bg_1196_2.png': [120, 160, [104, 159, 56]],
  'bg_1196_3.png': [120, 160, [27, 94, 32]],
  'bg_1197_1.png': [120, 160, [0, 121, 107]],
  'bg_1197_2.png': [120, 160, [129, 199, 132]],
  // suits (1601), the 612x850 layout's 18:25 (full) and 9:10 (lower part): purples
  'suit_1.png': [144, 200, [123, 31, 162]],
  'suit_2.png': [144, 160, [186, 104, 200]],
  // sticker category icons (201) and stickers of categories 202, 203: oranges, reds
  'sticker_cat_202.png': [64, 64, [245, 124, 0]],
  'sticker_cat_203.png': [64, 64, [255, 167, 38]],
  'sticker_202_1.png': [64, 64, [211, 47, 47]],
  'sticker_202_2.png': [64, 64, [229, 115, 115]],
  'sticker_202_3.png': [64, 64, [183, 28, 28]],
  'sticker_203_1.png': [64, 64, [194, 24, 91]],
  'sticker_203_2.png': [64, 64, [240, 98, 146]],
  // overlay category icons (270) and overlays of categories 271, 272: browns, yellows
  'overlay_cat_271.png': [64, 64, [121, 85, 72]],
  'overlay_cat_272.png': [64, 64, [161, 136, 127]],
  'overlay_271_1.png': [96, 96, [251, 192, 45]],
  'overlay_271_2.png': [96, 96, [255, 235, 59]],
  'overlay_272_1.png': [96, 96, [249, 168, 37]],
  'overlay_272_2.png': [96, 96, [255, 241, 118]],
};

function crc32(buf) {
  let crc = 0xffffffff;
  for (const byte of buf) {
    crc ^= byte;
    for (let k = 0; k < 8; k++) crc = crc & 1 ? 0xedb88320 ^ (crc >>> 1) : crc >>> 1;
  }
  return (crc ^ 0xffffffff) >>> 0;
}

function chunk(type, data) {
  const body = Buffer.concat([Buffer.from(type), data]);
  const out = Buffer.alloc(body.length + 8);
  out.writeUInt32BE(data.length, 0);
  body.copy(out, 4);
  out.writeUInt32BE(crc32(body), body.length + 4);
  return out;
}

// 8-bit RGB, no interlace; every row is filter byte 0 then the pixels
function png(width, height, [r, g, b]) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(width, 0);
  ihdr.writeUInt32BE(height, 4);
  ihdr[8] = 8;
  ihdr[9] = 2;
  const row = Buffer.alloc(1 + width * 3);
  for (let x = 0; x < width; x++) row.set([r, g, b], 1 + x * 3);
  const raw = Buffer.concat(Array(height).fill(row));
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

const outDir = process.argv[2] || path.join(__dirname, 'img');
fs.mkdirSync(outDir, { recursive: true });
for (const [name, [width, height, rgb]] of Object.entries(IMAGES)) {
  fs.writeFileSync(path.join(outDir, name), png(width, height, rgb));
}
console.log(`${Object.keys(IMAGES).length} PNGs in ${outDir}`);
